/*
 * The event every live custom menu page of the designer gets before the metadata is saved or assembled.
 * One event is passed to all pages in turn: a page may cancel and add its reasons to the error infos,
 * which the designer then shows. The content it is made with is not kept, as nothing reads it.
 */
package kd.bos.custom.designer.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.exception.ErrorInfo;

/**
 * 元数据保存事件
 */
public class MetaSaveEvent {

    private final List<ErrorInfo> infos = new ArrayList<>();

    private boolean cancel;

    public MetaSaveEvent(Map<String, Object> content) {
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public List<ErrorInfo> getInfos() {
        return infos;
    }
}
