// Stand-in of the kd.bos platform: whether a form's unit tests let it be checked in; the forms whose tests
// fail are listed in settings.unitTestFailed. The answer is JSON {code, msg}, code "0" when allowed.
package kd.bos.servicehelper;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Data;

public class UnitTestServiceHelper {

    public static String canCheckIn(String formId) {
        JSONObject result = new JSONObject();
        boolean failed = Data.listed("unitTestFailed", formId);
        result.put("code", failed ? "1" : "0");
        result.put("msg", failed ? "单元测试未通过：" + formId : "");
        return result.toJSONString();
    }
}
