// Stand-in for the framework API: a named text in a language.
package com.oracle.truffle.api.source;

public final class Source {
    private final String language;
    private final CharSequence characters;
    private final String name;

    private Source(String language, CharSequence characters, String name) {
        this.language = language;
        this.characters = characters;
        this.name = name;
    }

    public static Builder newBuilder(String language, CharSequence characters, String name) {
        return new Builder(new Source(language, characters, name));
    }

    public String getName() {
        return name;
    }

    public CharSequence getCharacters() {
        return characters;
    }

    public String getLanguage() {
        return language;
    }

    /** The whole of a line, counted from 1, without its line break. */
    public SourceSection createSection(int lineNumber) {
        String text = characters.toString();
        int start = 0;
        for (int line = 1; line < lineNumber; line++) {
            start = text.indexOf('\n', start) + 1;
            if (start == 0) {
                throw new IllegalArgumentException("No line " + lineNumber + " in " + name);
            }
        }
        int end = text.indexOf('\n', start);
        return createSection(start, (end < 0 ? text.length() : end) - start);
    }

    /**
     * Unlike the framework, which throws IllegalArgumentException for an index or length outside
     * the text, this stub checks nothing, so a bad section fails only when its characters or lines
     * are read.
     */
    public SourceSection createSection(int charIndex, int length) {
        return new SourceSection(this, charIndex, length);
    }

    public static final class Builder {
        private final Source source;

        private Builder(Source source) {
            this.source = source;
        }

        public Source build() {
            return source;
        }
    }
}
