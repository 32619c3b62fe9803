// BranoBex stand-in: task schedule.
package branobex.object;

public class TaskSchedule {
    private final TaskDefinition definition = new TaskDefinition();

    public TaskDefinition getDefinition() {
        return definition;
    }
}
