package com.stratadata.util.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AbstractMultiStageProcessTest {

    enum Stage { CHECK, CONFIRM, WRITE, DONE }

    /** Records the stages it works through; fails at failAt, asks at CONFIRM. */
    static class Steps extends AbstractMultiStageProcess<Stage> {
        final List<Stage> done = new ArrayList<>();
        final Stage failAt;
        int current;

        Steps(Stage failAt) {
            this.failAt = failAt;
        }

        @Override
        public Stage getCurrentStep() {
            return Stage.values()[current];
        }

        @Override
        protected void process() {
            if (getResponse(getCurrentStep()) == ProcessMessage.Response.YES) {
                current++;
            }
            Stage s = getCurrentStep();
            done.add(s);
            if (s == failAt) {
                setResult(new ProcessResult(ResultType.FAIL, s + " failed"));
            } else if (s == Stage.CONFIRM) {
                addProcessMessage(s, "Go on?", "Steps");
            } else if (s == Stage.DONE) {
                setResult(new ProcessResult(ResultType.SUCCESS, "done"));
            } else {
                current++;
            }
        }
    }

    @Test
    void stepsThroughStagesInOrderAndStopsOnFailure() {
        List<ProcessMessage> asked = new ArrayList<>();
        Steps ok = new Steps(null);
        AbstractMultiStageProcess.ProcessResult r = ok.run(m -> {
            asked.add(m);
            return ProcessMessage.Response.YES;
        });
        assertEquals(AbstractMultiStageProcess.ResultType.SUCCESS, r.type());
        assertEquals(List.of(Stage.CHECK, Stage.CONFIRM, Stage.WRITE, Stage.DONE), ok.done);
        assertEquals(1, asked.size());
        assertEquals(Stage.CONFIRM, asked.get(0).step());

        Steps failing = new Steps(Stage.WRITE);
        r = failing.run(m -> ProcessMessage.Response.YES);
        assertEquals(AbstractMultiStageProcess.ResultType.FAIL, r.type());
        assertEquals("WRITE failed", r.message());
        assertEquals(List.of(Stage.CHECK, Stage.CONFIRM, Stage.WRITE), failing.done);

        Steps declined = new Steps(null);
        r = declined.run(m -> ProcessMessage.Response.NO);
        assertEquals(AbstractMultiStageProcess.ResultType.FAIL, r.type());
        assertEquals(List.of(Stage.CHECK, Stage.CONFIRM), declined.done);
    }
}
