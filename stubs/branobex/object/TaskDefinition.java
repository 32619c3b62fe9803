// BranoBex stand-in: task definition; no progress interval is set.
package branobex.object;

public class TaskDefinition {
    public int getEffectiveProgressInterval() {
        return 0;
    }
}
