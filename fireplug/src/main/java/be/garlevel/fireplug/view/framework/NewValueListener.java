/*
 * ChangeListener adapter that passes only the new value to a Consumer. The private constructor
 * leaves of() as the only way to build one.
 */
package be.garlevel.fireplug.view.framework;

import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class NewValueListener<T> implements ChangeListener<T> {

	private final Consumer<T> consumer;

	private NewValueListener(Consumer<T> consumer) {
		this.consumer = consumer;
	}

	public static <T> NewValueListener<T> of(Consumer<T> consumer) {
		return new NewValueListener<>(consumer);
	}

	@Override
	public void changed(ObservableValue<? extends T> observable, T oldValue, T newValue) {
		// The observable and the old value are dropped.
		consumer.accept(newValue);
	}
}
