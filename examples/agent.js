agent.on('source', function (source) {
    print('source ' + source.name + ' (' + source.characters.length + ' characters)');
});
agent.on('enter', function (ctx, frame) {
    var locals = Object.keys(frame).filter(function (name) {
        return typeof frame[name] !== 'function';
    }).map(function (name) {
        return name + '=' + frame[name];
    });
    print('enter ' + ctx.name + ' at line ' + ctx.line + ': ' + locals.join(', '));
}, { roots: true });
agent.on('return', function (ctx, frame) {
    print('return ' + ctx.name + ': ' + ctx.returnValue(frame));
}, { roots: true });
