package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.EmpresaCambio
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.EstadoEmpresaCambio
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.PendientesLocales
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Draws one company row: its avatar, name, roles, status, pending-sync note
// and selection or state icon.
@Composable
private fun ColumnScope.FilaEmpresaContent(
    empresa: EmpresaCambio,
    cs: ColorScheme,
    elegida: Boolean,
    pendientes: PendientesLocales?,
) {
    Row(
        modifier = Modifier.padding(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppSurface(
            modifier = Modifier.size(Dimens.companyAvatarSize),
            shape = AppTheme.shapes.medium,
            color = if (empresa.seleccionable) cs.primary else cs.surfaceVariant,
            contentColor = if (empresa.seleccionable) cs.onPrimary else cs.onSurfaceVariant,
        ) { FilaEmpresaSurfaceContent(empresa) }
        // The weight gives this column only the width left after the avatar and trailing icon, so
        // a long name wraps to two lines and then ellipsizes.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            AppText(
                text = empresa.nombre,
                style = AppTheme.typography.bodyLarge,
                color = if (empresa.seleccionable || empresa.estado == EstadoEmpresaCambio.ACTUAL)
                    cs.onSurface else cs.onSurfaceVariant,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Skipped when there are no roles, so an empty row does not add an extra spacedBy gap.
            if (empresa.roles.isNotEmpty()) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                ) { FilaEmpresaRolesContent(empresa, cs) }
            }
            // The when is exhaustive over the enum, so a new state will not compile until it gets
            // a label and colour here.
            val (textoEstado, colorEstado) = when (empresa.estado) {
                EstadoEmpresaCambio.ACTUAL -> "Actual" to cs.primary
                EstadoEmpresaCambio.LISTA -> "Lista" to cs.onSurfaceVariant
                EstadoEmpresaCambio.PIDE_CONTRASENA -> "Pide contraseña" to cs.onSurfaceVariant
                // A null reason falls back to the generic text. This is the only state drawn in
                // the error colour.
                EstadoEmpresaCambio.SIN_ACCESO -> (empresa.motivoSinAcceso ?: "Sin acceso") to cs.error
            }
            AppText(
                text = textoEstado,
                style = AppTheme.typography.labelSmall,
                color = colorEstado,
            )
            val pendientesTexto = textoPendientes(pendientes)
            // The note appears only when textoPendientes returns text; a null pendientes is passed
            // through to it.
            if (pendientesTexto != null) {
                AppText(
                    text = pendientesTexto,
                    style = AppTheme.typography.labelSmall,
                    color = cs.onSurfaceVariant,
                )
            }
        }
        when {
            // Order matters: a chosen row always shows the spinner, even if it is current or asks
            // for a password. LISTA and SIN_ACCESO rows show no trailing icon unless chosen.
            elegida -> AppCircularProgressIndicator(
                modifier = Modifier.size(Dimens.smallIconSize),
                strokeWidth = Dimens.progressStroke,
            )
            empresa.estado == EstadoEmpresaCambio.ACTUAL ->
                AppIcon(AppIcons.checkCircle, contentDescription = "Empresa actual", tint = cs.primary)
            empresa.estado == EstadoEmpresaCambio.PIDE_CONTRASENA ->
                AppIcon(AppIcons.lock, contentDescription = "Pide contraseña", tint = cs.onSurfaceVariant)
        }
    }
}
