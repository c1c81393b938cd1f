// Stand-in for the framework API: a run of a source's characters; lines and columns count from 1.
package com.oracle.truffle.api.source;

public final class SourceSection {
    private final Source source;
    private final int charIndex;
    private final int charLength;

    SourceSection(Source source, int charIndex, int charLength) {
        this.source = source;
        this.charIndex = charIndex;
        this.charLength = charLength;
    }

    public Source getSource() {
        return source;
    }

    public int getCharIndex() {
        return charIndex;
    }

    public int getCharLength() {
        return charLength;
    }

    public CharSequence getCharacters() {
        return source.getCharacters().subSequence(charIndex, charIndex + charLength);
    }

    public int getStartLine() {
        return lineAt(charIndex);
    }

    public int getStartColumn() {
        return columnAt(charIndex);
    }

    public int getEndLine() {
        return lineAt(lastIndex());
    }

    public int getEndColumn() {
        return columnAt(lastIndex());
    }

    private int lastIndex() {
        return Math.max(charIndex, charIndex + charLength - 1);
    }

    private int lineAt(int index) {
        return 1 + (int) source.getCharacters().subSequence(0, index).chars().filter(c -> c == '\n').count();
    }

    private int columnAt(int index) {
        return index - source.getCharacters().toString().lastIndexOf('\n', index - 1);
    }
}
