package com.stratadata.util.process;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * A process run in stages, the constants of S in order. The subclass keeps its current stage (getCurrentStep)
 * and does one piece of work per call of process(), moving on to the next stage when a stage succeeds; run()
 * calls process() until a stage sets the result, so a failed stage ends the process. A stage may put a question
 * to the user (addProcessMessage): run() hands it to the asker, keeps the answer for that stage (getResponse)
 * and ends the process unless the answer is YES.
 */
public abstract class AbstractMultiStageProcess<S extends Enum<S>> {

    public enum ResultType {
        SUCCESS,
        FAIL
    }

    /** How the process ended, with a message for the user. */
    public record ProcessResult(ResultType type, String message) {
    }

    private final Map<S, ProcessMessage.Response> responses = new HashMap<>();
    private S pendingStep;
    private ProcessMessage pending;
    private ProcessResult result;

    public abstract S getCurrentStep();

    /** Does the work of the current stage. */
    protected abstract void process();

    /** Runs the stages until the process ends; asker answers the questions that stages put to the user. */
    public ProcessResult run(Function<ProcessMessage, ProcessMessage.Response> asker) {
        // Only setResult ends the loop, so every path of process() must in the end set a result.
        while (result == null) {
            process();
            // A question from a stage that also set the result is never asked; the result ends the
            // process.
            if (pending != null && result == null) {
                ProcessMessage message = pending;
                // Cleared before asking, so the next call of process() starts without it.
                pending = null;
                ProcessMessage.Response response = asker.apply(message);
                // A later question at the same stage replaces the answer kept for it.
                responses.put(pendingStep, response);
                if (response != ProcessMessage.Response.YES) {
                    // Any answer but YES, a null from the asker included, ends the process as
                    // failed.
                    setResult(new ProcessResult(ResultType.FAIL, "Cancelled: " + message.title()));
                }
            }
        }
        return result;
    }

    /** The user's answer to the question put at step, or null. */
    protected ProcessMessage.Response getResponse(S step) {
        return responses.get(step);
    }

    protected void setResult(ProcessResult result) {
        this.result = result;
    }

    protected void addProcessMessage(S step, String message, String title) {
        // Only one question waits at a time: a second call before run() asks replaces the first.
        pendingStep = step;
        pending = new ProcessMessage(step, message, title);
    }
}
