package com.zennora.mask.comm.rxbus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.c.g;
import io.reactivex.c.q;
import io.reactivex.e_2;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.flowable.FlowableInternalHelper;
import io.reactivex.internal.operators.flowable.FlowableObserveOn;
import io.reactivex.internal.operators.flowable.FlowableOnBackpressureError;
import io.reactivex.internal.subscribers.LambdaSubscriber;
import io.reactivex.k;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.processors.a;
import io.reactivex.s;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.b;

/**
 * Process-wide event bus. Every post goes to both a subject and a processor, so plain subscribers
 * and backpressure-aware subscribers both see every event. Neither bus buffers, so events posted
 * with no subscriber are lost.
 */
public class RxBus {

	private static RxBus instance;

	private b<Object> subjectBus;

	private a<Object> processorBus;

	/**
	 * Created lazily; both buses are set up before the instance is assigned.
	 */
	public static RxBus getDefault() {
		if (instance == null) {
			synchronized (RxBus.class) {
				if (instance == null) {
					RxBus bus = new RxBus();
					bus.subjectBus = PublishSubject.a().c();
					PublishProcessor<Object> processor = PublishProcessor.e();
					bus.processorBus = new io.reactivex.processors.b<>(processor);
					instance = bus;
				}
			}
		}
		return instance;
	}

	// Keeps only events of the given type and casts them to it
	private <T> e_2<T> toFlowable(Class<T> clazz) {
		io.reactivex.internal.functions.a.a(clazz, "clazz is null");
		q predicate = Functions.b(clazz);
		io.reactivex.internal.functions.a.a(predicate, "predicate is null");
		e_2 filtered = io.reactivex.e.a.a(new io.reactivex.internal.operators.flowable.b(processorBus, predicate));
		io.reactivex.internal.functions.a.a(clazz, "clazz is null");
		return filtered.a(Functions.a(clazz));
	}

	private <T> k<T> toObserverable(Class<T> clazz) {
		return subjectBus.ofType(clazz);
	}

	/**
	 * Each check reports only on its own bus. Here, processor subscribers are not counted.
	 */
	public boolean hasObservers() {
		return subjectBus.b();
	}

	public boolean hasSubscribers() {
		return processorBus.d();
	}

	/**
	 * A listener registered through both styles receives each event twice.
	 */
	public void post(Object obj) {
		subjectBus.onNext(obj);
		processorBus.onNext(obj);
	}

	/**
	 * Subject-based path with no backpressure handling.
	 */
	public <T> io.reactivex.disposables.b register(Class<T> tClass, g<T> next) {
		return toObserverable(tClass)
				.subscribe(next);
	}

	/**
	 * A null scheduler means delivery on the posting thread.
	 */
	public <T> io.reactivex.disposables.b register(Class<T> tClass, g<T> next, BackpressureStrategy strategy) {
		return register(tClass, next, null, strategy);
	}

	public <T> io.reactivex.disposables.b register(Class<T> tClass, g<T> next, s scheduler) {
		return toObserverable(tClass)
				.observeOn(scheduler)
				.subscribe(next);
	}

	/**
	 * Processor-based path. It keeps only the given type, applies the strategy, moves delivery to
	 * the scheduler if one is given, then requests without limit through RequestMax.
	 */
	public <T> io.reactivex.disposables.b register(Class<T> tClass, g<T> next, s scheduler, BackpressureStrategy strategy) {
		e_2 result = toFlowable(tClass);
		// strategy must not be null, because switching on null throws NullPointerException.
		switch (strategy) {
			case DROP:
				result = result.b();
				break;
			case LATEST:
				result = result.c();
				break;
			// MISSING is treated like ERROR, so overflow ends the subscription with an error.
			case MISSING:
			case ERROR:
				result = io.reactivex.e.a.a(new FlowableOnBackpressureError(result));
				break;
			default:
				break;
		}
		e_2 observeOn = result.a(e_2.a_4);
		if (scheduler != null) {
			int bufferSize = e_2.a();
			io.reactivex.internal.functions.a.a(scheduler, "scheduler is null");
			io.reactivex.internal.functions.a.a(bufferSize, "bufferSize");
			observeOn = io.reactivex.e.a.a(new FlowableObserveOn(observeOn, scheduler, bufferSize));
		}
		g onError = Functions.f;
		io.reactivex.c.a onComplete = Functions.c;
		FlowableInternalHelper.RequestMax onSubscribe = FlowableInternalHelper.RequestMax.INSTANCE;
		io.reactivex.internal.functions.a.a(next, "onNext is null");
		io.reactivex.internal.functions.a.a(onError, "onError is null");
		io.reactivex.internal.functions.a.a(onComplete, "onComplete is null");
		io.reactivex.internal.functions.a.a(onSubscribe, "onSubscribe is null");
		LambdaSubscriber subscriber = new LambdaSubscriber<>(next, onError, onComplete, onSubscribe);
		observeOn.a(subscriber);
		// The subscriber itself is the handle passed to unRegister.
		return subscriber;
	}

	public void unRegister(io.reactivex.disposables.a disposable) {
		if (disposable == null) {
			return;
		}
		disposable.dispose();
	}

	/**
	 * Null handles and handles that are already disposed are ignored, so unregistering twice does
	 * nothing.
	 */
	public void unRegister(io.reactivex.disposables.b disposable) {
		if (disposable == null || disposable.isDisposed()) {
			return;
		}
		disposable.dispose();
	}
}
