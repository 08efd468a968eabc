/*
 * Process-wide event bus. post pushes each object into both a serialized PublishSubject and a
 * serialized PublishProcessor. Each register overload subscribes to just one of them, keeping only
 * events of the requested class. Both are publish types, so a subscriber gets only events posted
 * after it registers. Callers keep the returned Disposable and hand it to unRegister to stop
 * receiving.
 */
package com.zennora.mask.comm.rxbus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.flowable.FlowableOnBackpressureError;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class RxBus {

	private static volatile RxBus instance;

	private Subject<Object> subjectBus;

	private FlowableProcessor<Object> processorBus;

	/**
	 * Double-checked locking on a volatile field. The bus is fully built in a local variable
	 * before it is published, so no thread sees an instance whose buses are still null.
	 */
	public static RxBus getDefault() {
		if (instance == null) {
			synchronized (RxBus.class) {
				if (instance == null) {
					RxBus bus = new RxBus();
					bus.subjectBus = PublishSubject.create().toSerialized();
					PublishProcessor<Object> processor = PublishProcessor.create();
					bus.processorBus = processor.toSerialized();
					instance = bus;
				}
			}
		}
		return instance;
	}

	// Keeps only events of the given type and casts them to it
	private <T> Flowable<T> toFlowable(Class<T> clazz) {
		return processorBus.ofType(clazz);
	}

	private <T> Observable<T> toObserverable(Class<T> clazz) {
		return subjectBus.ofType(clazz);
	}

	public boolean hasObservers() {
		return subjectBus.hasObservers();
	}

	public boolean hasSubscribers() {
		return processorBus.hasSubscribers();
	}

	/**
	 * The serialized wrappers allow post from several threads. Since ofType uses instanceof, an
	 * event also reaches consumers registered for its supertypes.
	 */
	public void post(Object obj) {
		subjectBus.onNext(obj);
		processorBus.onNext(obj);
	}

	public <T> io.reactivex.disposables.Disposable register(Class<T> tClass, Consumer<T> next) {
		return toObserverable(tClass)
				.subscribe(next);
	}

	/**
	 * Uses the Flowable path with a null scheduler, so the consumer runs on the posting thread.
	 */
	public <T> io.reactivex.disposables.Disposable register(Class<T> tClass, Consumer<T> next, BackpressureStrategy strategy) {
		return register(tClass, next, null, strategy);
	}

	public <T> io.reactivex.disposables.Disposable register(Class<T> tClass, Consumer<T> next, Scheduler scheduler) {
		return toObserverable(tClass)
				.observeOn(scheduler)
				.subscribe(next);
	}

	public <T> io.reactivex.disposables.Disposable register(Class<T> tClass, Consumer<T> next, Scheduler scheduler, BackpressureStrategy strategy) {
		Flowable<T> result = toFlowable(tClass);
		// MISSING is handled like ERROR. BUFFER falls through to default and relies on the buffer
		// added below.
		switch (strategy) {
			case DROP:
				result = result.onBackpressureDrop();
				break;
			case LATEST:
				result = result.onBackpressureLatest();
				break;
			case MISSING:
			case ERROR:
				result = RxJavaPlugins.onAssembly(new FlowableOnBackpressureError<>(result));
				break;
			default:
				break;
		}
		// The buffer is bounded at Flowable.bufferSize(). A subscriber that falls behind by more
		// than that gets an overflow error.
		Flowable<T> observeOn = result.onBackpressureBuffer(Flowable.bufferSize());
		if (scheduler != null) {
			observeOn = observeOn.observeOn(scheduler);
		}
		return observeOn.subscribe(next);
	}

	/**
	 * Disposing a CompositeDisposable ends all the subscriptions it holds and disposes any added
	 * afterwards at once.
	 */
	public void unRegister(io.reactivex.disposables.CompositeDisposable disposable) {
		if (disposable == null) {
			return;
		}
		disposable.dispose();
	}

	public void unRegister(io.reactivex.disposables.Disposable disposable) {
		// Null or already disposed handles are skipped, so calling this twice does no harm.
		if (disposable == null || disposable.isDisposed()) {
			return;
		}
		disposable.dispose();
	}
}
