/*
 * Serializable holder of four independent strings, each null until set; the setters store values
 * without any checks.
 */
package app.model4;

import java.io.Serializable;

public class StringInfo implements Serializable {

    private String first;
    private String second;
    private String third;
    private String fourth;

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getFourth() {
        return fourth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

}
