/*
 * Keeps ready-made composable lambdas in one object, so each is created once when the object loads
 * and the same instance is reused afterwards. Two of them render ContraparteSelectorDialog with
 * fixed sample arguments and no-op callbacks. The others supply the "Cancelar" and "Aceptar"
 * labels and a search icon. No state is shared between them.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteTipo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

object `ComposableSingletons$ContraparteSelectorDialogKt` {
    /**
     * PERSONA dialog with the type selector and search hidden, using personasEjemplo and 2L as the
     * selected id; the empty callbacks make every tap do nothing.
     */
    internal val `lambda$1664923776`: @Composable () -> Unit = {
        ContraparteSelectorDialog(
            tipo = ContraparteTipo.PERSONA,
            personas = personasEjemplo,
            mostrarSelectorTipo = false,
            mostrarBuscador = false,
            tipoSeleccionado = ContraparteTipo.PERSONA,
            seleccionadoId =  2L,
            titulo = "¿A quién le prestaste?",
            onTipoChange = {},
            onDismiss = {},
            onSeleccion = {},
            onConfirmar = {},
            onBuscar = { _, _ -> },
        )
    }

    /**
     * The RowScope receiver means this label can only be invoked inside a row scope, such as a
     * button's content slot.
     */
    internal val `lambda$_1100814685`: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }

    internal val `lambda$431935319`: @Composable RowScope.() -> Unit = {
        AppText("Aceptar")
    }

    /**
     * The second argument to AppIcon is passed as null.
     */
    internal val `lambda$_113191611`: @Composable () -> Unit = {
            AppIcon(
            AppIcons.search,
            null,
        )
    }

    /**
     * USUARIO dialog with an empty list, no selection and an error message; onBuscar is omitted,
     * so its default is used.
     */
    internal val `lambda$_1320800960`: @Composable () -> Unit = {
        ContraparteSelectorDialog(
            tipo = ContraparteTipo.USUARIO,
            personas = emptyList(),
            mostrarSelectorTipo = false,
            mostrarBuscador = false,
            tipoSeleccionado = null,
            seleccionadoId =  null,
            titulo = "Ver solo sus préstamos",
            onTipoChange = {},
            onDismiss = {},
            onSeleccion = {},
            onConfirmar = {},
            mensajeError = "No tienes permiso para ver los usuarios."
        )
    }
}
