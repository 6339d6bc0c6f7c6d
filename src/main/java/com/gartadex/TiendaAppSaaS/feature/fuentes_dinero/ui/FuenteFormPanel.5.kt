package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// ─── Secciones ────────────────────────────────────────────────────────────────

@Composable
private fun ColumnScope.InterruptoresPermisos(
    esEdicion: Boolean,
    form: FuenteFormState,
    bloqueado: Boolean,
    update: ((FuenteFormState) -> FuenteFormState) -> Unit,
    cs: ColorScheme,
) {
    // Both switches are disabled while bloqueado is true, so the flags cannot change mid-save.
    // Each one copies only its own field.
    Interruptor(
        icono = AppIcons.trendingUp,
        titulo = "Permitir ingresos",
        descripcion = if (esEdicion) "Permite registrar entradas de dinero como depósitos, ajustes o ventas."
        else "Permite registrar entradas de dinero como depósitos o ventas.",
        activo = form.permiteIngresos,
        enabled = !bloqueado,
        onChange = { v -> update { it.copy(permiteIngresos = v) } },
    )
    // This switch alone passes cs.secondary as its tint.
    Interruptor(
        icono = AppIcons.trendingDown,
        titulo = "Permitir egresos",
        descripcion = if (esEdicion) "Permite registrar salidas de dinero como pagos, retiros o transferencias."
        else "Permite registrar salidas de dinero como pagos o transferencias.",
        activo = form.permiteEgresos,
        enabled = !bloqueado,
        tint = cs.secondary,
        onChange = { v -> update { it.copy(permiteEgresos = v) } },
    )
}

// Acepta el texto vacío o uno que cumpla COMISION_REGEX; cualquier otro se ignora.
private fun actualizarComisionPos(
    update: ((FuenteFormState) -> FuenteFormState) -> Unit,
    nuevo: String,
) {
    // An empty string passes so the field can be cleared; a rejected edit leaves the previous
    // comisionPos untouched.
    if (nuevo.isNotEmpty() && !COMISION_REGEX.matches(nuevo)) return
    // Any accepted edit clears errorComision, so an old validation message disappears as soon as
    // the user types.
    update { it.copy(comisionPos = nuevo, errorComision = null) }
}

// ─── Contenido del botón guardar ──────────────────────────────────────────────

@Composable
private fun RowScope.ContenidoBotonGuardar(bloqueado: Boolean, cs: ColorScheme, esEdicion: Boolean) {
    // While bloqueado is true, a 16 dp spinner and "Guardando..." replace the normal label.
    if (bloqueado) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = cs.onPrimary,
            strokeWidth = Dimens.progressStroke,
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText("Guardando...")
    } else {
        AppText(if (esEdicion) "Guardar cambios" else "Guardar fuente")
    }
}
