package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.InfoFila
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.empleados.model.EstadoEmpleado
import com.gartadex.TiendaAppSaaS.feature.empleados.model.TipoContrato
import com.gartadex.TiendaAppSaaS.feature.empleados.model.TipoEmpleado
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/* ─── Datos personales (condicionales — omitidos si null) ───────────────── */

@Composable
private fun ColumnScope.datosPersonales(data: EmpleadoDetalleResponse) {
    data.dpi?.let { InfoFila(AppIcons.badge, "DPI / Cédula", it) }
    data.fechaNacimiento?.let { InfoFila(AppIcons.cake, "Fecha de nacimiento", fechaSoloDia(it)) }
    data.telefono?.let { InfoFila(AppIcons.phone, "Teléfono", it) }
    data.email?.let { InfoFila(AppIcons.email, "Correo electrónico", it) }
    data.direccion?.let { InfoFila(AppIcons.locationOn, "Dirección", it) }
}

/* ─── Datos laborales (condicionales internos) ──────────────────────────── */

@Composable
private fun ColumnScope.datosLaborales(data: EmpleadoDetalleResponse, cs: ColorScheme) {
    data.cargo?.let { InfoFila(AppIcons.work, "Cargo", it) }
    data.departamento?.let { InfoFila(AppIcons.business, "Departamento", it) }
    InfoFila(AppIcons.person, "Tipo de empleado", TipoEmpleado.from(data.tipoEmpleado).label)
    InfoFila(AppIcons.description, "Tipo de contrato", TipoContrato.from(data.tipoContrato).label)
    InfoFila(AppIcons.dateRange, "Fecha de ingreso", fechaSoloDia(data.fechaIngreso))
    InfoFila(AppIcons.manageAccounts, "Acceso al sistema", if (data.tieneAccesoSistema) "Sí" else "No")
    // Username and credential rows appear only with system access. Even then a null username is
    // simply omitted.
    if (data.tieneAccesoSistema) {
        data.username?.let { InfoFila(AppIcons.accountCircle, "Usuario del sistema", it) }
        // Match is on the exact uppercase text. Any other value, or null, shows "Sin credencial
        // activa" with no color passed, so a new backend state silently lands there until a branch
        // is added.
        val (credEstado, credColor) = when (data.credencialEstado) {
            "ACTIVA" -> "Credencial activa" to getSuccessGreen(cs)
            "SUSPENDIDA" -> "Credencial suspendida" to cs.tertiary
            "REVOCADA" -> "Credencial revocada" to cs.error
            "EXPIRADA" -> "Credencial expirada" to cs.error
            else -> "Sin credencial activa" to null
        }
        InfoFila(AppIcons.key, "Credencial", credEstado, credColor)
    }
    data.fechaBaja?.let { InfoFila(AppIcons.eventBusy, "Fecha de baja", fechaSoloDia(it), cs.error) }
}

/* ─── Datos de auditoría ────────────────────────────────────────────────── */

@Composable
private fun ColumnScope.datosAuditoria(data: EmpleadoDetalleResponse) {
    data.creadoPor?.let { InfoFila(AppIcons.personAdd, "Creado por", it) }
    // Audit timestamps use the long format, unlike the day-only dates above.
    data.fechaCreacion?.let { InfoFila(AppIcons.calendarToday, "Fecha de creación", formatFechaLarga(it)) }
    data.actualizadoPor?.let { InfoFila(AppIcons.manageAccounts, "Actualizado por", it) }
    data.fechaActualizacion?.let { InfoFila(AppIcons.update, "Última actualización", formatFechaLarga(it)) }
}

/* ─── Botón de cambio de estado ─────────────────────────────────────────── */

@Composable
private fun RowScope.estadoButtonContent(target: EstadoEmpleado) {
    // No else branch, so adding a value to EstadoEmpleado makes this fail to compile until it gets
    // an icon.
    val icon = when (target) {
        EstadoEmpleado.ACTIVO -> AppIcons.checkCircle
        EstadoEmpleado.SUSPENDIDO -> AppIcons.pauseCircle
        EstadoEmpleado.DADO_DE_BAJA -> AppIcons.block
    }
    // No content description because the label text beside it already names the action.
    AppIcon(icon, null, Modifier.size(Dimens.smallIconSize))
    Spacer(Modifier.width(Dimens.spaceSmall))
    AppText(target.label)
}

@Composable
private fun FlowRowScope.transicionesEstado(
    estado: EstadoEmpleado,
    onCambiarEstado: (EstadoEmpleado) -> Unit,
) {
    // One button per allowed transition. An empty list renders no buttons.
    estado.transicionesValidas().forEach { target ->
        AppOutlinedButton(onClick = remember(onCambiarEstado, target) { { onCambiarEstado(target) } }) {
            estadoButtonContent(target)
        }
    }
}
