/*
 * Pairs a stored value with a BiConsumer that writes it onto a target; apply passes the value and
 * the target to that consumer, so setApplier must be called before apply. toString prefixes the
 * value's text, with "NUL" as the default given to ObjectUtils.callOrDefaultLogged.
 */
package selvolix.smartalytics.ui.builder;

import selvolix.smartalytics.core.ObjectUtils;

import java.util.function.BiConsumer;

public class Property<D,E> {

    protected BiConsumer<D, E> applier;
    protected D value;

    public Property(D data) {
        this.value = data;
    }

    public Property<D,E> setApplier(BiConsumer<D, E> consumer) {
        this.applier = consumer;
        return this;
    }

    @Override
    public String toString() {
        return "jot/" + ObjectUtils.callOrDefaultLogged(() -> value.toString(), "NUL");
    }

    public void apply(E target) {
        applier.accept(value, target);
    }
}
