// BranoBex stand-in: Custom object.
package branobex.object;

public class Custom extends BranoBexObject {
}
