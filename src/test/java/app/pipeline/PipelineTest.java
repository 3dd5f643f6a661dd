/*
 * Tests for Pipeline and its Builder, whose public sources, plugins, listeners, stages and factory
 * are filled in directly. The listeners list takes text tests that act as matchers. Each test
 * builds a pipeline, calls process, and checks the matches of the returned Result or what the
 * factory's listener received.
 */
package app.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import engine.DefaultResultListener;
import model.Plugin;
import model.Result;
import search.SearchStrategy;

public class PipelineTest {

    /**
     * Splits on single spaces, so "a big cat" gives a, big and cat.
     */
    private static final SearchStrategy WORDS = input -> Arrays.asList(input.split(" "));

    /**
     * Public and static with an implicit no-arg constructor, so it can be created reflectively
     * from its class.
     */
    public static class UpperPlugin implements Plugin {
        @Override public List<String> search(String input) {
            return Collections.singletonList(input.toUpperCase());
        }
    }

    /**
     * Returns a new Result with the text appended and leaves the given result's list untouched.
     */
    private static Stage append(String text) {
        return result -> {
            List<String> matches = new ArrayList<>(result.matches);
            matches.add(text);
            return new Result(result.input, matches);
        };
    }

    @Test
    public void processRunsSourcesPluginsAndMatchersTellsTheListenerThenAppliesStages() {
        List<Result> told = new ArrayList<>();
        Pipeline.Builder builder = new Pipeline.Builder();
        builder.sources.add(WORDS);
        builder.plugins.add(UpperPlugin.class);
        builder.listeners.add(text -> text.length() > 2);
        builder.factory = source -> (scheme, result) -> told.add(result);
        builder.stages.add(append("end"));

        Result result = builder.build().process("a big cat");

        // The matcher drops "a", which has length 1. The plugin adds the whole input in upper case
        // after the WORDS hits, and the stage appends "end" last.
        assertEquals(Arrays.asList("big", "cat", "A BIG CAT", "end"), result.matches);
        // The listener was told before the stages ran, so "end" is missing here.
        assertEquals(Arrays.asList("big", "cat", "A BIG CAT"), told.get(0).matches);
    }

    @Test
    public void stagesRunInInsertionOrder() {
        Pipeline.Builder builder = new Pipeline.Builder();
        builder.stages.add(append("first"));
        builder.stages.add(append("second"));

        // With no sources nothing is found, so only the stage additions appear, in the order they
        // were added.
        assertEquals(Arrays.asList("first", "second"), builder.build().process("x").matches);
    }

    @Test
    public void withoutStagesTheChainResultIsReturnedUnchanged() {
        List<Result> told = new ArrayList<>();
        Pipeline.Builder builder = new Pipeline.Builder();
        builder.sources.add(WORDS);
        builder.factory = source -> (scheme, result) -> told.add(result);

        Result result = builder.build().process("a b");

        // Same object: with no stages, process returns exactly the Result the listener received.
        assertSame(told.get(0), result);
    }

    @Test
    public void withoutAFactoryTheDefaultListenerIsCreated() {
        Pipeline pipeline = new Pipeline.Builder().build();

        // create(null) is enough here, since the default listener only stores its source.
        assertTrue(pipeline.factory.create(null) instanceof DefaultResultListener);
    }

    @Test
    public void stagesAndMatchersAddedAfterBuildAreUsed() {
        Pipeline.Builder builder = new Pipeline.Builder();
        builder.sources.add(WORDS);
        Pipeline pipeline = builder.build();
        // The test expects these additions after build to take effect, so the pipeline must not
        // copy the builder's lists.
        builder.listeners.add(text -> !text.equals("b"));
        builder.stages.add(append("end"));

        assertEquals(Arrays.asList("a", "c", "end"), pipeline.process("a b c").matches);
    }

    @Test(expected = NullPointerException.class)
    public void nullInputThrows() {
        // No sources are added, so the exception is expected from the pipeline itself and not from
        // WORDS.
        new Pipeline.Builder().build().process(null);
    }
}
