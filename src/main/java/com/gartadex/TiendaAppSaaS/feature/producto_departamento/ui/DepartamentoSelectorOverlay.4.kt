package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

/**
 * Does nothing when no department is selected; otherwise the selected one goes to elegir.
 */
private fun selectCurrent(
    elegir: (DepartamentoSimpleResponse) -> Unit,
    uiState: State<DepartamentoUiState>
) = dialogState(uiState).selected?.let(elegir)

// Closes the confirmation and then deletes (eliminar) or deactivates the department.
private fun confirmAction(
    eliminar: Boolean,
    viewModel: DepartamentoViewModel,
    dep: DepartamentoSimpleResponse,
    confirmar: MutableState<Boolean?>
) {
    // The dialog state is cleared before the view model call, so Cancel and confirm leave it in
    // the same state whatever the call does afterwards.
    setConfirmar(confirmar, null)
    // When eliminar is false, viewModel.eliminar is the path the dialog text calls deactivation.
    // The permanent removal is eliminarFisico.
    if (eliminar) viewModel.eliminarFisico(dep.id) else viewModel.eliminar(dep.id)
}

@Composable
private fun RowScope.confirmButtonLabel(eliminar: Boolean) {
    AppText(if (eliminar) "Eliminar" else "Desactivar")
}

@Composable
private fun ColumnScope.confirmContent(
    eliminar: Boolean,
    cs: ColorScheme,
    dep: DepartamentoSimpleResponse,
    viewModel: DepartamentoViewModel,
    confirmar: MutableState<Boolean?>
) {
    AppText(
        if (eliminar) "Eliminar departamento" else "Desactivar departamento",
        color = cs.onSurface,
        style = AppTheme.typography.titleLarge
    )
    // Only the deactivation message names the department. The delete message warns that the action
    // cannot be undone.
    AppText(
        if (eliminar) "¿Estás seguro de eliminar definitivamente este departamento? Esta acción no se puede deshacer." else "«${dep.nombre}» dejará de aparecer para elegirlo en los productos. ¿Deseas continuar?",
        color = cs.onSurfaceVariant,
        style = AppTheme.typography.bodyMedium
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)
    ) {
        AppTextButton(onClick = { setConfirmar(confirmar, null) }) {
            AppText("Cancelar")
        }
        // Both actions are styled as destructive.
        AppButton(
            onClick = { confirmAction(eliminar, viewModel, dep, confirmar) },
            destructive = true
        ) { confirmButtonLabel(eliminar) }
    }
}

@Composable
private fun DialogBody(
    eliminar: Boolean,
    cs: ColorScheme,
    dep: DepartamentoSimpleResponse,
    viewModel: DepartamentoViewModel,
    confirmar: MutableState<Boolean?>
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        horizontalAlignment = Alignment.Start
    ) {
        confirmContent(eliminar, cs, dep, viewModel, confirmar)
    }
}
