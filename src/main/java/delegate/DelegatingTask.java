/*
 * Forwards each execute call to the Task most recently stored through setTask, so the target can
 * change between calls.
 */
package delegate;

import app.media.callback.Task;

public class DelegatingTask implements Task {

    Task task;


    @Override
    public void execute() {
        task.execute();
    }

    public void setTask(Task task) {
        this.task = task;


    }
}
