// Stand-in of the kd.bos platform: the kinds of page the creation entrance makes, by value.
package kd.bos.newdevportal.app.my;

public enum PageType {
    EntityObject("0"), Page("1"), Report("2"), Parameter("3"), LayOut("4");

    private final String value;

    PageType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
