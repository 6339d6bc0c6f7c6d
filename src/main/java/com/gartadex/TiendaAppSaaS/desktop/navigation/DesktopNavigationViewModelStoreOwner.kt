package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * ViewModelStoreOwner mínimo para la navegación de la shell desktop.
 */
internal class DesktopNavigationViewModelStoreOwner : ViewModelStoreOwner {
    /**
     * One store per owner instance, created once and never replaced.
     */
    override val viewModelStore: ViewModelStore = ViewModelStore()
}
