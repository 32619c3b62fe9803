// BranoBex stand-in: checked exception.
package branobex.tools;

public class GeneralException extends Exception {
    public GeneralException(String message) {
        super(message);
    }
}
