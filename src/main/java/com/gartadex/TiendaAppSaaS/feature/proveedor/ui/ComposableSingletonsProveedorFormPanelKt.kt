/*
 * Holds fixed composable content for the supplier form panel: a "Cancelar" label, one create-mode
 * and one edit-mode sample, and two wrappers that draw each sample on an AppSurface with the theme
 * background. Both samples pass esTesorero = true and each carries one error message.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.ProveedorPanelMode
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.RegimenFiscalProveedor
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

object `ComposableSingletons$ProveedorFormPanelKt` {
    internal val `lambda$589436337`: @Composable RowScope.() -> Unit = {
        AppText(
            text = "Cancelar"
        )
    }

    /**
     * Create mode with a partly filled form whose errorNombre is set, so the name field renders
     * with its validation message.
     */
    internal val `lambda$2013122496`: @Composable () -> Unit = {
        val uiState = ProveedorUiState(
            panelMode = ProveedorPanelMode.CREAR,
            form = ProveedorFormState(
                diasSemana = setOf(1, 4),
                tipo = "SEMANAL",
                diaVisita = "09:00",
                activo = true,
                regimenFiscal = RegimenFiscalProveedor.GENERAL,
                errorNombre = "El nombre es obligatorio",
            ),
        )
        ProveedorFormPanel(
            uiState = uiState,
            callbacks = ProveedorFormCallbacks(),
            esTesorero = true,
        )
        Unit
    }

    /**
     * Reads lambda$2013122496 while the object initializes, so it must stay declared after that
     * property; placed above it, it would pass null as content.
     */
    internal val `lambda$_2113128607`: @Composable () -> Unit = {
        AppSurface(
            color = AppTheme.colorScheme.background,
            content = `lambda$2013122496`,
        )
        Unit
    }

    /**
     * Edit mode seeded from proveedorDetalleEjemplo, with a save-level duplicate-NIT error instead
     * of a field error.
     */
    internal val `lambda$_1683673646`: @Composable () -> Unit = {
        val uiState = ProveedorUiState(
            panelMode = ProveedorPanelMode.EDITAR,
            form = proveedorDetalleEjemplo().toFormState(),
            saveErrorMessage = "Ya existe un proveedor con ese NIT.",
        )
        ProveedorFormPanel(
            uiState = uiState,
            callbacks = ProveedorFormCallbacks(),
            esTesorero = true,
        )
        Unit
    }

    /**
     * Same ordering rule as the create wrapper: lambda$_1683673646 must be initialized first.
     */
    internal val `lambda$_748438959`: @Composable () -> Unit = {
        AppSurface(
            color = AppTheme.colorScheme.background,
            content = `lambda$_1683673646`,
        )
        Unit
    }
}
