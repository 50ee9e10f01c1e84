/*
 * Application event pairing an integer type code with the BaseActivity it came from; subclasses
 * fix the code in their constructor, and toString joins both into a readable line.
 */
package selvolix.smartalytics.app2.events;

import selvolix.smartalytics.ui.activity.BaseActivity;

public class AppEvent implements TypedEvent<BaseActivity>{
    protected int type;
    protected BaseActivity source;

    public AppEvent(int type, BaseActivity source) {
        this.type = type;
        this.source = source;
    }
    @Override
    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "appEvent " + type + " in " + source;
    }

    @Override
    public BaseActivity getSource() {
        return source;
    }
}
