// Stand-in of the kd.bos platform: told when a hyperlink in an entry row is clicked.
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent args);
}
