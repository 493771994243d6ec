/*
 * The plug-in of the app detail page (form custom_appdetail); it sets AbstractCdpAppDetailPlugin
 * going. On load it stores the DCS mode, builds the unit tree focused on the unit of custom param
 * bizunitid and lists the app's forms, selecting the form of custom param bizpageid. A click on a
 * tree node narrows the list to that unit, btngrid and btncard switch between grid and cards, and
 * a change of the header field searchtext filters the list by name or number. A double-click on a
 * card or a grid row opens that form in the designer.
 */
package kd.bos.custom.devportal.plugin;

import java.util.EventObject;

import kd.bos.custom.designer.CusDevDesignerUtils;
import kd.bos.designer.dcs.DCSApiHandleUtil;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

/**
 * 应用详情页面插件
 */
public class CdpAppDetailPlugin extends AbstractCdpAppDetailPlugin implements TreeNodeClickListener, RowClickEventListener {

    private static final String KEY_SEARCH = "searchtext";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        CardEntry cardEntry = getControl(KEY_ENTRYENTITY);
        cardEntry.addDataBindListener(this);
        cardEntry.addRowClickListener(this);
        EntryGrid gridEntry = getControl(KEY_GRID_ENTRYENTITY);
        gridEntry.addDataBindListener(this);
        gridEntry.addRowClickListener(this);
        TreeView treeView = getControl(TREEVIEWAP);
        treeView.addTreeNodeClickListener(this);
        addClickListeners(KEY_BTN_GRID, KEY_BTN_CARD);
    }

    /**
     * The DCS mode goes to the page cache first, since the tree icons read it.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        boolean dcsMode = DCSApiHandleUtil.checkDcsEnable();
        getPageCache().put(DCS_MODE, String.valueOf(dcsMode));
        FormShowParameter parameter = getView().getFormShowParameter();
        fillStaticData(parameter.getCustomParam(KEY_BIZUNITID));
        renderFormPage(parameter.getCustomParam(BIZPAGEID));
        if (dcsMode) {
            showDiffTip();
        }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        getPageCache().put(KEY_FOCUSUNITID, String.valueOf(e.getNodeId()));
        renderFormPage(null);
    }

    /**
     * A double-click on a card or a grid row opens the selected form in the designer.
     */
    @Override
    public void entryRowDoubleClick(RowClickEvent evt) {
        PageItem pageItem = getSelectedPageItem(((Control) evt.getSource()).getKey());
        if (pageItem != null) {
            CusDevDesignerUtils.openDesigner(getView(), pageItem.number);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        getPageCache().put(CURRENT_ENTRY_VIEW, KEY_BTN_CARD.equals(key) ? KEY_FLEX_CARD : KEY_FLEX_GRID);
        setEntryViewVisible();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        if (KEY_SEARCH.equals(e.getProperty().getName())) {
            getPageCache().put(SEARCH_FORM_CONTENT, (String) e.getChangeSet()[0].getNewValue());
            renderFormPage(null);
        }
    }

    /**
     * Operation columns are cells of the grid; the card view's cells are its fields.
     */
    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        if (e.getSource() instanceof OperationColumn) {
            gridEntryPackageData(e);
        } else {
            cardEntryPackageData(e);
        }
    }
}
