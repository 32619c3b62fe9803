// BranoBex stand-in: base class of task executors.
package branobex.task;

import branobex.api.BranoBexContext;
import branobex.object.Attributes;
import branobex.object.TaskResult;
import branobex.object.TaskSchedule;
import branobex.tools.GeneralException;

public abstract class AbstractTaskExecutor {
    public abstract void execute(BranoBexContext context, TaskSchedule schedule, TaskResult result,
            Attributes<String, Object> inputs) throws GeneralException;

    public abstract boolean terminate();

    public void updateProgress(BranoBexContext context, TaskResult result, String progress, int percentComplete) {
        result.put("progress", progress);
        result.put("percentComplete", percentComplete);
    }
}
