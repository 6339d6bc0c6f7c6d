/*
 * Disposal result that clears the owner's ViewModelStore when the composable effect leaves
 * composition.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.ViewModelStoreOwner

internal class OwnerDisposeEffect(private val owner: ViewModelStoreOwner) : DisposableEffectResult {
    override fun dispose() = owner.viewModelStore.clear()
}
