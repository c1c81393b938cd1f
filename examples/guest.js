function square(x) {
    var result = x * x;
    return result;
}

function sumOfSquares(n) {
    var total = 0;
    function add(i) {
        total += square(i);
    }
    for (var i = 1; i <= n; i++) {
        add(i);
    }
    return total;
}

print('sum of squares: ' + sumOfSquares(3));
