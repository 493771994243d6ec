// Stand-in of the kd.bos platform: the form listing ISV check results (bos_devp_metaisvcheck, a form of
// the platform).
package kd.bos.newdevportal.form.designer;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class MetaIsvCheckResultPlugIn {

    public static FormShowParameter show(List<MetaIsvCheck.IsvCheckResult> results) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_devp_metaisvcheck");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("results", SerializationUtils.toJsonString(results));
        return parameter;
    }
}
