package modelClasses.export;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The event lists of a logbook report: 1 duty status, 2 intermediate logs, 3 deferral, cycle and
 * jurisdiction changes, 4 engine power-up/shut-down.
 */
public class LogbookEvents implements Serializable {

    private List<LogbookEvent> list1 = new ArrayList<>();
    private List<LogbookEvent> list2 = new ArrayList<>();
    private List<LogbookEvent> list3 = new ArrayList<>();
    private List<LogbookEvent> list4 = new ArrayList<>();

    public List<LogbookEvent> getList1() {
        return list1;
    }

    public void setList1(List<LogbookEvent> list1) {
        this.list1 = list1;
    }

    public List<LogbookEvent> getList2() {
        return list2;
    }

    public void setList2(List<LogbookEvent> list2) {
        this.list2 = list2;
    }

    public List<LogbookEvent> getList3() {
        return list3;
    }

    public void setList3(List<LogbookEvent> list3) {
        this.list3 = list3;
    }

    public List<LogbookEvent> getList4() {
        return list4;
    }

    public void setList4(List<LogbookEvent> list4) {
        this.list4 = list4;
    }
}
