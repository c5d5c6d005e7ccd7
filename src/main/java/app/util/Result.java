/*
 * Holds a success flag, a numeric code and a message as public mutable fields.
 */
package app.util;

public class Result {

    public int code;
    public String message;
    public Boolean flag;

    public Result(Boolean flag, int code, String message) {
        this.code = code;
        this.flag = flag;
        this.message = message;
    }

}
