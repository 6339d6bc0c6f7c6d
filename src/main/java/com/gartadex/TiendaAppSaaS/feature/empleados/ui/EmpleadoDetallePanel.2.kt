package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Header section of the employee detail view: the avatar beside a column with the
// full name, the employee code and the status pill.
@Composable
private fun Encabezado(data: EmpleadoDetalleResponse) {
    // The 56 dp avatar is centered vertically against the text column.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        // Access shows only when the employee has system access and an active credential. The
        // unnamed false is positional, so it must stay the fourth argument for the named ones
        // around it to compile.
        EmpleadoAvatar(
            nombres = data.nombres,
            apellidos = data.apellidos,
            tieneAcceso = data.tieneAccesoSistema && data.tieneCredencialActiva,
            false,
            size = 56.dp,
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Long names wrap to at most two lines, then end in an ellipsis so the header height
            // stays bounded.
            AppText(
                text = data.nombreCompleto,
                style = AppTheme.typography.titleLarge,
                color = AppTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            AppText(
                text = data.codigoEmpleado,
                style = AppTheme.typography.bodySmall,
                color = AppTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
            )
            EmpleadoEstadoPill(estado = data.estado)
        }
    }
}
