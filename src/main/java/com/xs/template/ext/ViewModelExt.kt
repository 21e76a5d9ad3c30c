/*
 * Shares view models between unrelated screens by name. scopeStores holds one ViewModelStore per
 * scope, and scopeOwners holds the objects currently injected from it. injectViewModel walks the
 * target's class chain by reflection and fills each @VMScope field from its scope's store. A
 * LifecycleOwner is observed once per scope and leaves the scope on destroy, and the last owner to
 * leave clears the store, which calls onCleared on its view models.
 */
package com.xs.template.ext

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.xs.template.UenApp
import com.xs.template.utils.lifecycle.VMScope

/** One ViewModelStore per scope name, and the owners currently using it. */
private val scopeStores = HashMap<String, ViewModelStore>()
private val scopeOwners = HashMap<String, MutableSet<Any>>()

/**
 * Fills every field of target annotated with @VMScope(scopeName) with the ViewModel of that
 * field's type shared by the scope: targets naming the same scope get the same instance. When
 * target is a LifecycleOwner, it leaves the scope on destroy, and the scope's view models are
 * cleared once no owner is left.
 */
fun injectViewModel(target: Any) {
    var type: Class<*>? = target.javaClass
    // Superclasses are scanned too, because declaredFields lists only a class's own fields.
    while (type != null && type != Any::class.java) {
        for (field in type.declaredFields) {
            val scope = field.getAnnotation(VMScope::class.java) ?: continue
            // Annotated fields whose type is not a ViewModel are skipped.
            if (!ViewModel::class.java.isAssignableFrom(field.type)) continue
            @Suppress("UNCHECKED_CAST")
            val vmClass = field.type as Class<out ViewModel>
            // Needed before set can write a private field.
            field.isAccessible = true
            field.set(target, scopedViewModel(scope.scopeName, vmClass, target))
        }
        type = type.superclass
    }
}

/** injectViewModel(this). */
fun LifecycleOwner.injectViewModel() {
    injectViewModel(this)
}

private fun <T : ViewModel> scopedViewModel(scopeName: String, vmClass: Class<T>, owner: Any): T {
    val store = scopeStores.getOrPut(scopeName) { ViewModelStore() }
    val owners = scopeOwners.getOrPut(scopeName) { HashSet() }
    // add returns false for an owner that is already in the scope, so a second injection adds no
    // second observer.
    if (owners.add(owner) && owner is LifecycleOwner) {
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) leaveScope(scopeName, owner)
            }
        })
    }
    val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(UenApp.getApplication())
    // ViewModelProvider returns the store's existing instance of vmClass or creates one with the
    // application factory, so every owner in the scope gets the same object.
    return ViewModelProvider(store, factory).get(vmClass)
}

private fun leaveScope(scopeName: String, owner: Any) {
    val owners = scopeOwners[scopeName] ?: return
    owners.remove(owner)
    if (owners.isEmpty()) {
        scopeOwners.remove(scopeName)
        // clear() calls onCleared on every view model in the store. A later injection with this
        // name starts a new store.
        scopeStores.remove(scopeName)?.clear()
    }
}
