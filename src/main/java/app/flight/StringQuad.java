/*
 * Serializable holder of four independent strings, each null until its setter is called; no field
 * is checked or derived from another.
 */
package app.flight;

import java.io.Serializable;

public class StringQuad implements Serializable {
    private String first;
    private String second;
    private String third;
    private String fourth;

    public String getThird() {
        return this.third;
    }

    public String getFourth() {
        return this.fourth;
    }

    public String getFirst() {
        return this.first;
    }

    public String getSecond() {
        return this.second;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
