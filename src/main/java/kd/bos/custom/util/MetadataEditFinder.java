/*
 * Reads the metadata XML of an extension and finds what it edits. Under the Items of the form ("form")
 * or entity ("entity") XML, each element marked action="edit" names the element it edits in oid and
 * holds one child per edited property. The result is, per element type, the edited elements (by oid)
 * with their edited properties. Blank XML, XML of the other kind or unreadable XML gives an empty map.
 */
package kd.bos.custom.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.logback.LogbackFactory;

/**
 * 扩展元数据修改项查找
 */
public class MetadataEditFinder {

    private static final Log log = LogbackFactory.getLog(MetadataEditFinder.class);

    private static final String KIND_FORM = "form";
    private static final String ROOT_FORM = "FormMetadata";
    private static final String ROOT_ENTITY = "EntityMetadata";
    private static final String ACTION_EDIT = "edit";

    /**
     * 解析扩展元数据修改的元素及属性：类型 -> 元素 -> 修改的属性
     */
    public static Map<String, Map<String, List<String>>> parseMetadata(String xml, String modelType, String kind) {
        Map<String, Map<String, List<String>>> result = new HashMap<>(16);
        if (StringUtils.isBlank(xml)) {
            return result;
        }

        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception ex) {
            log.warn("parse metadata xml err.", ex);
            return result;
        }

        if (!(KIND_FORM.equals(kind) ? ROOT_FORM : ROOT_ENTITY).equals(root.getTagName())) {
            return result;
        }

        for (Element items : getChildren(root, "Items")) {
            for (Element element : getChildren(items, null)) {
                if (!ACTION_EDIT.equals(element.getAttribute("action")) || StringUtils.isBlank(element.getAttribute("oid"))) {
                    continue;
                }

                List<String> properties = new ArrayList<>();
                for (Element property : getChildren(element, null)) {
                    properties.add(property.getTagName());
                }
                result.computeIfAbsent(element.getTagName(), type -> new HashMap<>(16)).put(element.getAttribute("oid"), properties);
            }
        }
        return result;
    }

    private static List<Element> getChildren(Element parent, String tagName) {
        List<Element> children = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && (tagName == null || tagName.equals(((Element) node).getTagName()))) {
                children.add((Element) node);
            }
        }
        return children;
    }
}
