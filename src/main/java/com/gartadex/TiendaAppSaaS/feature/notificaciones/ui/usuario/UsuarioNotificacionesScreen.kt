/*
 * Edits one user's notification level per category, grouped by module, with all state held in
 * UsuarioNotificacionesViewModel. The screen initialises the ViewModel for the given user, bundles
 * ViewModel methods into UsuarioNotificacionesCallbacks, and renders the stateless
 * UsuarioNotificacionesContent from the collected state. Navigation back happens in three ways:
 * when guardado emits after a save, when solicitarSalir allows leaving, or when a discard is
 * confirmed. A backend response dialog driven by dialogState is drawn on top.
 */
package com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.usuario

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBreadcrumb
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBreadcrumbEntry
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

/** Notificaciones de un usuario: la pantalla que UsuariosScreen abre en lugar de la lista. */
@Composable
fun UsuarioNotificacionesScreen(
    viewModel: UsuarioNotificacionesViewModel,
    usuarioEmpresaId: Long,
    nombreCompleto: String,
    roles: List<String>,
    onVolver: () -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    // Keyed only on usuarioEmpresaId, so a new user reinitialises the ViewModel. A change to
    // nombreCompleto or roles alone does not.
    LaunchedEffect(usuarioEmpresaId) { viewModel.inicializar(usuarioEmpresaId, nombreCompleto, roles) }
    val volver by rememberUpdatedState(onVolver)
    // rememberUpdatedState lets this long-lived collector call the latest onVolver without
    // restarting. Each guardado emission navigates back once.
    LaunchedEffect(viewModel) { viewModel.guardado.collect { volver() } }

    val callbacks = UsuarioNotificacionesCallbacks(
        onToggleMostrar = viewModel::toggleMostrarTodas,
        onCeldaClick = viewModel::onCeldaClick,
        onActivarTodas = { viewModel.aplicarATodasVisibles(true) },
        onApagarTodas = { viewModel.aplicarATodasVisibles(false) },
        onGuardar = viewModel::guardarCambios,
        onSalir = { if (viewModel.solicitarSalir()) onVolver() },
        onReintentar = viewModel::reintentar,
        onConfirmarDescarte = { viewModel.confirmarDescarte(); onVolver() },
        onCancelarDescarte = viewModel::cancelarDescarte,
    )
    UsuarioNotificacionesContent(state, callbacks)
    // Composed after the content so that it draws above it.
    DialogResponseBackend(state = viewModel.dialogState, onDismiss = viewModel::cerrarDialogo)
}

@Composable
internal fun UsuarioNotificacionesContent(state: UsuarioNotificacionesUiState, callbacks: UsuarioNotificacionesCallbacks) {
    val cs = AppTheme.colorScheme
    AppSurface(modifier = Modifier.fillMaxSize(), color = cs.background) {
        Column(Modifier.fillMaxSize().padding(Dimens.spaceExtraLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    AppBreadcrumb(entries = listOf(AppBreadcrumbEntry(label = "Usuarios", onClick = callbacks.onSalir), AppBreadcrumbEntry(label = "Notificaciones")))
                    AppText("Notificaciones", style = AppTheme.typography.headlineMedium, color = cs.onSurface, fontWeight = FontWeight.Bold)
                    if (state.nombreUsuario.isNotBlank()) AppText(state.nombreUsuario, color = cs.onSurfaceVariant)
                }
                // Cancel is disabled while a save is in flight, so leaving cannot interrupt a
                // submission.
                AppTextButton(onClick = callbacks.onSalir, enabled = !state.isSubmitting) { AppText("Cancelar") }
                // Save needs loaded data, pending changes and no save already running.
                AppButton(onClick = callbacks.onGuardar, enabled = state.cargado && state.hayCambios && !state.isSubmitting) {
                    AppText(if (state.isSubmitting) "Guardando..." else "Guardar cambios")
                }
            }
            state.mensaje?.let { AppText(it, color = cs.error) }
            when {
                // The full error view replaces the body only while nothing has loaded yet; once
                // loaded, problems surface through the mensaje line above. Before loading
                // finishes, a shimmer placeholder is shown.
                !state.cargado && state.error != null -> ErrorStateView(description = state.error, onRefresh = callbacks.onReintentar, modifier = Modifier.fillMaxSize())
                !state.cargado -> ShimmerBlock(height = Dimens.dialogWidth)
                else -> {
                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.CenterVertically) {
                        AppOutlinedButton(onClick = callbacks.onActivarTodas, enabled = !state.isSubmitting) { AppText("Activar todas") }
                        AppOutlinedButton(onClick = callbacks.onApagarTodas, enabled = !state.isSubmitting) { AppText("Apagar todas") }
                        AppSwitch(checked = state.mostrarTodas, onCheckedChange = { callbacks.onToggleMostrar() })
                        // The count shows how many categories the permission filter currently
                        // hides.
                        AppText("Mostrar también las de módulos sin acceso (${state.ocultasPorPermiso})", color = cs.onSurfaceVariant)
                    }
                    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                        state.visiblesPorModulo.forEach { (modulo, filas) ->
                            AppText(modulo.uppercase(), style = AppTheme.typography.labelLarge, color = cs.primary, fontWeight = FontWeight.SemiBold)
                            // Each row is told whether its category code has an unsaved change,
                            // and it is disabled during a save.
                            filas.forEach { fila -> FilaNotificacionItem(fila, state.estaCambiada(fila.categoria.codigo), !state.isSubmitting, callbacks.onCeldaClick) }
                        }
                    }
                }
            }
        }
    }
    if (state.mostrarDescarte) {
        // Dismissing the dialog outside its buttons counts as "Seguir editando".
        AppDialog(onDismissRequest = callbacks.onCancelarDescarte) {
            Column(Modifier.padding(Dimens.dialogContentPadding), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
                AppText("Descartar cambios", style = AppTheme.typography.titleLarge, color = cs.onSurface)
                AppText("Los cambios en las notificaciones de este usuario no se guardarán.", color = cs.onSurfaceVariant)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)) {
                    AppTextButton(onClick = callbacks.onCancelarDescarte) { AppText("Seguir editando") }
                    AppButton(onClick = callbacks.onConfirmarDescarte, isDestructive = true) { AppText("Descartar") }
                }
            }
        }
    }
}

// Una categoría: nombre y descripción; el botón muestra el nivel y pasa al siguiente al pulsarlo.
@Composable
private fun FilaNotificacionItem(fila: FilaNotificacion, cambiada: Boolean, enabled: Boolean, onCeldaClick: (String) -> Unit) {
    val cs = AppTheme.colorScheme
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // A blank name falls back to the category code. Rows not marked relevante are dimmed.
            AppText(fila.categoria.nombre.ifBlank { fila.categoria.codigo }, color = if (fila.relevante) cs.onSurface else cs.onSurfaceVariant, fontWeight = FontWeight.Medium)
            // The description line appears only when it is non-null and not blank.
            fila.categoria.descripcion?.takeIf { it.isNotBlank() }?.let { AppText(it, style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant) }
        }
        // The when has no else branch, so these three labels cover every CeldaNivel value.
        val nivel = when (fila.nivel) {
            CeldaNivel.OFF -> "Apagada"
            CeldaNivel.AVISO -> "Aviso"
            CeldaNivel.COMPLETO -> "Completa"
        }
        AppOutlinedButton(onClick = { onCeldaClick(fila.categoria.codigo) }, enabled = enabled) {
            // An asterisk marks a level that differs from the saved one. OFF is drawn in the muted
            // colour.
            AppText(if (cambiada) "$nivel *" else nivel, color = if (fila.nivel == CeldaNivel.OFF) cs.onSurfaceVariant else cs.primary)
        }
    }
}
