// BranoBex stand-in: task result.
package branobex.object;

import java.util.Date;

public class TaskResult extends Attributes<String, Object> {
    public void setTerminated(boolean terminated) {
        put("terminated", terminated);
    }

    public void setCompleted(Date completed) {
        put("completed", completed);
    }
}
