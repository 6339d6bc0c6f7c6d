package com.gartadex.TiendaAppSaaS.feature.roles.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Contenidos fijos de los botones y de la vista previa de la pantalla de permisos.
 */
internal object ComposableSingletonsGestionPermisosScreenKt {
    /**
     * Each val holds one lambda instance, reused on every recomposition instead of allocating new
     * ones.
     */
    val textoCancelar: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }

    val textoSeguirEditando: @Composable RowScope.() -> Unit = {
        AppText("Seguir editando")
    }

    val textoDescartar: @Composable RowScope.() -> Unit = {
        AppText("Descartar")
    }

    /**
     * Renders gestionEjemplo() sample data with default-constructed callbacks.
     */
    val vistaPrevia: @Composable () -> Unit = {
        GestionPermisosContent(
            gestionEjemplo(),
            GestionPermisosCallbacks(),
        )
    }
}
