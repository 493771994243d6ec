// Stand-in of the kd.bos platform: the element types with a decode handler, sent to a designer. No decode
// handler is registered in the stand-in, so there is nothing to send.
package kd.bos.decode;

import kd.bos.form.IClientViewProxy;

public class DecodeHandlerFactory {

    public static void sendDesignerEncodingElements(String designerKey, IClientViewProxy proxy) {
    }
}
