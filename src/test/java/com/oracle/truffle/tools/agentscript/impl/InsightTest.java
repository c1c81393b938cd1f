/*
 * Drives both instruments end to end through a shared Engine, running JavaScript agents and guests
 * and comparing what they print. System.out is swapped for a buffer before each test and restored
 * after it. printed evaluates one guest and then returns and clears the buffer, so each assertion
 * sees the output of a single run. A few tests call the interop objects directly to check index,
 * identifier and arity failures.
 */
package com.oracle.truffle.tools.agentscript.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.source.Source;
import com.oracle.truffle.tools.agentscript.AgentScript;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;

import org.graalvm.polyglot.Engine;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Covers the deprecated AgentScript service and the raw cast of the Function service.
 */
@SuppressWarnings({"deprecation", "unchecked"})
class InsightTest {
    private static final String NESTED = "function outer(a) {\n  var b = 2;\n  function inner(c) {\n    return a + b + c;\n  }\n  return inner(3);\n}\nouter(1);";
    // JUnit Jupiter makes a new instance per test by default, so each test gets a fresh engine
    // with no earlier agents attached.
    private final Engine engine = Engine.create();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream standardOut;

    @BeforeEach
    void captureOutput() {
        standardOut = System.out;
        // Autoflush pushes each println into the buffer straight away.
        System.setOut(new PrintStream(out, true));
    }

    @AfterEach
    void restoreOutput() {
        System.setOut(standardOut);
    }

    private static Source js(String name, String text) {
        return Source.newBuilder("js", text, name).build();
    }

    private AutoCloseable agent(String instrumentId, String script) {
        // Applying the service runs the agent script immediately and answers the handle that
        // detaches its hooks.
        return (AutoCloseable) engine.lookup(instrumentId, Function.class).apply(js("agent.js", script));
    }

    private String printed(String guest) {
        engine.eval(js("guest.js", guest));
        String printed = out.toString();
        // Reset, so the next call returns only the next guest's output.
        out.reset();
        return printed;
    }

    private static String failure(Runnable run) {
        // Returns the message of the RuntimeException that run throws, which is how failures from
        // agent or guest code are seen here.
        return assertThrows(RuntimeException.class, run::run).getMessage();
    }

    @Test
    void bothInstrumentsAreFoundAndCreatedOncePerEngine() {
        // Looking up the same id on the same engine twice gives the same service object.
        assertSame(engine.lookup("insight", Function.class), engine.lookup("insight", Function.class));
        assertNotSame(engine.lookup("insight", Function.class), engine.lookup("agentscript", Function.class));
        assertNotSame(engine.lookup("insight", Function.class), Engine.create().lookup("insight", Function.class));
        // Only Function is declared for insight, so asking it for AgentScript throws.
        assertThrows(IllegalArgumentException.class, () -> engine.lookup("insight", AgentScript.class));
    }

    @Test
    void functionServiceRunsTheAgentUntilItsHandleIsClosed() throws Exception {
        AutoCloseable handle = agent("insight", "agent.on('source', function (source) { print('loaded', source.name); });");
        assertEquals("loaded guest.js\n", printed("1"));
        handle.close();
        // After close, the source hook is detached, so the second guest prints nothing.
        assertEquals("", printed("2"));
    }

    @Test
    void agentScriptServiceRegistersTheAgent() {
        engine.lookup("agentscript", AgentScript.class).registerAgentScript(js("agent.js", "agent.on('source', function (source) { print('loaded', source.name); });"));
        assertEquals("loaded guest.js\n", printed("1"));
        // An AgentScript that does not override registerAgentScript throws
        // UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> new AgentScript() {
        }.registerAgentScript(null));
    }

    @Test
    void sourceHookSeesEarlierAndLaterSources() {
        // This guest runs before the agent exists, yet the agent still reports it once attached.
        printed("var early = 1;");
        agent("agentscript", "agent.on('source', function (s) { print(s.name, s.language, s.characters, Object.keys(s).join()); });");
        assertEquals("guest.js js var early = 1; name,characters,language\nguest.js js var late = 2; name,characters,language\n", printed("var late = 2;"));
    }

    @Test
    void enterHookGetsTheContextOfEachSelectedNode() {
        agent("insight", "agent.on('enter', function (ctx) {\n" +
                        "  print(ctx, ctx.name, ctx.source.name, ctx.line, ctx.endLine, ctx.column, ctx.endColumn, ctx.charIndex, ctx.charLength, ctx.characters);\n" +
                        "}, { roots: true, statements: true });\n" +
                        "agent.on('enter', function () { print('expression'); }, { expressions: true });");
        // The program root and the statement f(); share the section 1:1 to 1:4 with charIndex 0
        // and length 4, so the first two lines are equal. The other three lines come from nodes in
        // f.
        assertEquals("guest.js (guest.js:1:1) guest.js guest.js 1 1 1 4 0 4 f();\n" +
                        "guest.js (guest.js:1:1) guest.js guest.js 1 1 1 4 0 4 f();\n" +
                        "f (guest.js:2:1) f guest.js 2 3 1 11 5 26 function f() {\n  return 1;\n" +
                        "f (guest.js:2:1) f guest.js 2 2 1 14 5 14 function f() {\n" +
                        "f (guest.js:3:1) f guest.js 3 3 1 11 20 11   return 1;\n", printed("f();\nfunction f() {\n  return 1;\n}"));
    }

    @Test
    void returnHookAnswersTheReturnedValue() {
        agent("insight", "agent.on('return', function (ctx, frame) { print(ctx.name, ctx.returnValue(frame)); }, { roots: true });\n" +
                        "agent.on('enter', function (ctx, frame) { print('enter', ctx.returnValue(frame)); }, { roots: true });");
        // The enter hooks fire for the script root and then for twice, both answering null. The
        // return hooks fire for twice with 2 * 4 = 8, and then for the script root, which also
        // answers 8.
        assertEquals("enter null\nenter null\ntwice 8\nguest.js 8\n", printed("function twice(x) { return 2 * x; }\ntwice(4);"));
    }

    @Test
    void frameReadsWritesAndListsTheCurrentScope() {
        agent("insight", "agent.on('enter', function (ctx, frame) {\n" +
                        "  if (ctx.line == 4) { print(Object.keys(frame).join(), frame.a, frame.b, frame.g); frame.b = 10; }\n" +
                        "}, { statements: true });");
        assertEquals("a,arguments,b 1 2 1\n10\n", printed("var g = 1;\nfunction f(a) {\n  var b = a + 1;\n  return b;\n}\nprint(f(1));"));
    }

    @Test
    void launcherRegistersAgentsThenRunsGuests(@TempDir Path dir) throws Exception {
        Path agent = Files.writeString(dir.resolve("agent.js"), "agent.on('source', function (s) { print('agent saw', s.characters); });");
        Path guest = Files.writeString(dir.resolve("guest.js"), "print('guest ran');");
        Engine.main(new String[]{guest.toString(), "--agentscript=" + agent});
        // The agent is registered before the guest runs, so its source hook prints the guest text
        // before the guest's own output.
        assertEquals("agent saw print('guest ran');\nguest ran\n", out.toString());
    }

    @Test
    void unknownEventTypeAndMissingOrEmptyConfigFail() {
        // Each message is the one AgentObject builds for the unknown type, the missing config, and
        // a config that selects nothing.
        assertTrue(failure(() -> agent("insight", "agent.on('exit', function () {});")).contains("Unknown event type 'exit'"));
        assertTrue(failure(() -> agent("insight", "agent.on('enter', function () {});")).contains("'enter' needs a config"));
        assertTrue(failure(() -> agent("insight", "agent.on('return', function () {}, { roots: false });")).contains("selects none"));
    }

    @Test
    void unknownMemberReadsAsUndefined() {
        agent("insight", "agent.on('source', function (s) { print(s.size); });\n" +
                        "agent.on('enter', function (ctx, frame) { print(ctx.size, frame.size); }, { roots: true });");
        // JavaScript shows unknown members of s, ctx and frame as undefined, while the direct
        // interop read below throws.
        assertEquals("undefined\nundefined undefined\n", printed("1"));
        assertThrows(UnknownIdentifierException.class, () -> InteropLibrary.getUncached().readMember(new SourceEventObject(js("guest.js", "")), "size"));
    }

    @Test
    void arrayIndexOutsideFails() {
        InteropLibrary interop = InteropLibrary.getUncached();
        assertThrows(InvalidArrayIndexException.class, () -> interop.readArrayElement(new ArrayObject("on"), 1));
        assertThrows(InvalidArrayIndexException.class, () -> interop.readArrayElement(new ArrayObject("on"), -1));
        // The subtracted keys end before the parent's keys that allKeys still holds.
        assertThrows(InvalidArrayIndexException.class, () -> interop.readArrayElement(new CurrentScopeView.SubtractedKeys(new ArrayObject("own", "parent's"), 1), 1));
    }

    @Test
    void returnValueWithoutItsFrameFails() {
        agent("insight", "agent.on('return', function (ctx) { ctx.returnValue(); }, { roots: true });");
        // returnValue needs exactly one argument, so calling it with none fails inside the hook
        // while the guest runs.
        assertTrue(failure(() -> printed("1")).contains("expected 1 arguments, got 0"));
    }

    @Test
    void nestedFunctionListsOnlyItsOwnVariablesButReadsOuterOnes() {
        agent("insight", "agent.on('enter', function (ctx, frame) {\n" +
                        "  if (ctx.line == 4) print(Object.keys(frame).join(), frame.a, frame.b, frame.c);\n" +
                        "}, { statements: true });");
        // Keys list only inner's own c and arguments, but reads still find a = 1 and b = 2 in
        // outer scopes and c = 3 locally.
        assertEquals("c,arguments 1 2 3\n", printed(NESTED));
    }
}
