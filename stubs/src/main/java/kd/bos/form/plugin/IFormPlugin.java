// Stand-in of the kd.bos platform: a form plug-in, with the events the platform sends it.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;

public interface IFormPlugin {

    void setView(IFormView view);

    void initialize();

    void registerListener(EventObject e);

    void afterCreateNewData(EventObject e);

    void afterBindData(EventObject e);

    void beforePropertyChanged(PropertyChangedArgs e);

    void propertyChanged(PropertyChangedArgs e);

    void packageData(PackageDataEvent e);

    void closedCallBack(ClosedCallBackEvent e);

    void confirmCallBack(MessageBoxClosedEvent e);

    void clientCallBack(ClientCallBackEvent e);

    void customEvent(CustomEventArgs e);
}
