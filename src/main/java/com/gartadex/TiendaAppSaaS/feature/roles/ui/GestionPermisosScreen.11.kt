package com.gartadex.TiendaAppSaaS.feature.roles.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.RolResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// Chips of the roles section: the admin chip (only for admins) followed by one chip per role.
@Composable
private fun FlowRowScope.SeccionRolesChips(
    state: GestionPermisosUiState,
    onToggleRol: (String) -> Unit
) {
    if (state.esAdmin) {
        ChipAdmin(state.rolAdmin)
    }
    state.todosLosRoles.forEach { rol ->
        val seleccionado = state.rolesSeleccionados.contains(rol.id)
        // Membership is checked by role id against both the pending selection and the original
        // set, so one role can be selected now but not originally, or the reverse.
        val original = state.rolesOriginales.contains(rol.id)
        // Chips are disabled while isSubmitting so the selection cannot change during a save. The
        // click lambda is remembered keyed on onToggleRol and rol, so each chip keeps the same
        // instance across recompositions until either key changes.
        ChipRolGestion(
            rol = rol,
            seleccionado = seleccionado,
            original = original,
            enabled = !state.isSubmitting,
            onClick = remember(onToggleRol, rol) { { onToggleRol(rol.id) } }
        )
    }
}

// Content of the dialog that asks to confirm discarding the pending changes.
@Composable
private fun DescartarCambiosDialogContenido(
    cs: ColorScheme,
    onDismiss: () -> Unit,
    onDescartar: () -> Unit
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
    ) {
        AppText(
            text = "Descartar cambios",
            color = cs.onSurface,
            style = AppTheme.typography.titleLarge
        )
        AppText(
            text = "Los cambios en los roles y permisos de este usuario no se guardar\u00e1n.",
            color = cs.onSurfaceVariant,
            style = AppTheme.typography.bodyMedium
        )
        // Alignment.End pushes both buttons to the right edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)
        ) {
            // Cancelar only calls onDismiss. Pending changes are dropped only through onDescartar.
            AppTextButton(onClick = onDismiss) {
                AppText("Cancelar")
            }
            AppButton(
                onClick = onDescartar,
                isDestructive = true
            ) {
                AppText("Descartar")
            }
        }
    }
}
