package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// ── Secciones ─────────────────────────────────────────────────────────────────

// Interruptores de venta directa y bodega principal; el de principal solo al crear.
@Composable
private fun ColumnScope.SeccionPermisos(
    ty        : Typography,
    cs        : ColorScheme,
    esEdicion : Boolean,
    form      : BodegaFormState,
    bloqueado : Boolean,
    update    : ((BodegaFormState) -> BodegaFormState) -> Unit,
) {
    Grupo {
        // Toggles are disabled while bloqueado is true, so the form cannot change while a save is
        // in progress.
        Interruptor(
            titulo      = "Permite venta directa",
            descripcion = "Activa para registrar ventas desde esta bodega.",
            activo      = form.permiteVentaDirecta,
            onChange    = { v -> update { it.copy(permiteVentaDirecta = v) } },
            enabled     = !bloqueado,
        )
    }
    AppText("Permite registrar ventas directamente desde esta bodega.", style = ty.bodySmall, color = cs.onSurfaceVariant)

    // In edit mode this toggle is not rendered, so esPrincipal keeps whatever value the form
    // already holds and cannot be changed from this section.
    if (!esEdicion) {
        Grupo {
            Interruptor(
                titulo      = "Bodega principal",
                descripcion = "Marcar como bodega principal de la empresa.",
                activo      = form.esPrincipal,
                onChange    = { v -> update { it.copy(esPrincipal = v) } },
                enabled     = !bloqueado,
            )
        }
        AppText("Solo puede existir una bodega principal por empresa.", style = ty.bodySmall, color = cs.onSurfaceVariant)
    }
}

// Contenido del botón de guardar: indicador de progreso mientras se guarda.
@Composable
private fun RowScope.BotonGuardar(bloqueado: Boolean, esEdicion: Boolean, cs: ColorScheme) {
    // The same bloqueado flag that disables the toggles switches the button to the spinner and
    // "Guardando..." label.
    if (bloqueado) {
        AppCircularProgressIndicator(Modifier.size(16.dp), cs.onPrimary, Dimens.progressStroke)
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText("Guardando...")
    } else {
        // The idle label depends on esEdicion, matching whether the form edits or creates.
        AppText(if (esEdicion) "Guardar cambios" else "Nueva bodega")
    }
}
