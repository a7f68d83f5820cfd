/*
 * Public pair of a name and a Boolean flag; the constructor takes the flag first, then the name.
 */
package com.solvavan.model;

public class NamedFlag {
    @SuppressWarnings({"CanBeFinal","unused"})
    public String name;
    @SuppressWarnings({"CanBeFinal","unused"})
    public Boolean enabled;

    public NamedFlag(Boolean enabled, String name) {
        this.name = name;
        this.enabled = enabled;
    }
}
