/*
 * Property delegate that keeps its value only through a WeakReference. Reading the property
 * returns null once the referent has been garbage collected.
 */
package com.caldavio.watermelonclean.utils

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

class Weak<T> {
    var weakReference: WeakReference<T?>

    constructor(initializer: () -> T?) {
        weakReference = WeakReference(initializer())
    }

    /**
     * With no initializer, the property starts out holding null.
     */
    constructor() : this({ null })

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        return weakReference.get()
    }

    /**
     * Each assignment replaces the reference with a new one.
     */
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        weakReference = WeakReference(value)
    }
}
