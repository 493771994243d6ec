// Stand-in of the kd.bos platform: whether a form opens to add, edit or view.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
