// BranoBex stand-in: Identity; its address is the attribute "email".
package branobex.object;

public class Identity extends BranoBexObject {
}
