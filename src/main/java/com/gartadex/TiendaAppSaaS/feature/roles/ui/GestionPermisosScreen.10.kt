package com.gartadex.TiendaAppSaaS.feature.roles.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBreadcrumb
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBreadcrumbEntry
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

// Content area of the access management screen: header with breadcrumb and actions,
// save error, and the loading, error or loaded body.
@Composable
private fun GestionPermisosScreenContent(
    state: GestionPermisosUiState,
    callbacks: GestionPermisosCallbacks,
    cs: ColorScheme
) {
    // No top padding here, because the header row supplies its own vertical padding.
    Column(
        modifier = Modifier.fillMaxSize().padding(
            start = Dimens.spaceExtraLarge,
            end = Dimens.spaceExtraLarge,
            bottom = Dimens.spaceExtraLarge,
        )
    ) {

        // ── Header ────────────────────────────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f takes the leftover width, which pushes both buttons to the right edge.
            Column(modifier = Modifier.weight(1f)) {
                // The "Usuarios" crumb calls the same onSalir as the "Salir sin guardar" button.
                AppBreadcrumb(items = listOf(
                    AppBreadcrumbEntry(label = "Usuarios", onClick = callbacks.onSalir),
                    AppBreadcrumbEntry(label = "Gestión de acceso"),
                ))
                AppText("Gestión de acceso", style = AppTheme.typography.headlineMedium, color = cs.onSurface, fontWeight = FontWeight.Bold)
                // A blank user name hides this line entirely.
                if (state.nombreUsuario.isNotBlank()) {
                    AppText(state.nombreUsuario, color = cs.onSurfaceVariant, overflow = TextOverflow.Ellipsis, maxLines = 1, style = AppTheme.typography.bodyMedium)
                }
            }
            // Leaving is blocked while a save is running, so the screen cannot be left mid-save.
            AppTextButton(onClick = callbacks.onSalir, enabled = !state.isSubmitting) { AppText("Salir sin guardar") }
            // Saving needs loaded data, no save already in flight, and at least one selected role;
            // only an admin may save with no roles.
            AppButton(
                onClick = callbacks.onGuardar,
                enabled = state.cargado && !state.isSubmitting && (state.rolesSeleccionados.isNotEmpty() || state.esAdmin),
            ) {
                if (state.isSubmitting) { CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = cs.onPrimary); Spacer(Modifier.width(8.dp)); AppText("Guardando...") }
                else AppText("Guardar vigilancia")
            }
        }

        // ── Error guardar ─────────────────────────────────────────────────────
        state.guardarError?.let {
            // A save error shows above the body in every load state, with spacing below it.
            ErrorGuardado(it)
            Spacer(Modifier.height(Dimens.spaceMedium))
        }

        // ── Cuerpo ────────────────────────────────────────────────────────────
        when {
            // The retry view appears only while nothing has loaded; once loaded, a later error
            // leaves the loaded body in place.
            !state.cargado && state.error != null -> ErrorStateView(error = state.error, onReintentar = callbacks.onReintentar, modifier = Modifier.fillMaxSize())
            // The placeholders use the same 0.9/1.1 weights as the loaded cards, so the columns
            // keep their widths when data arrives.
            !state.cargado -> Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge), verticalAlignment = Alignment.Top) {
                Box(modifier = Modifier.weight(0.9f), contentAlignment = Alignment.TopStart) { ShimmerBlock(height = 260.dp) }
                Box(modifier = Modifier.weight(1.1f), contentAlignment = Alignment.TopStart) { ShimmerBlock(height = 420.dp) }
            }
            else -> Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge), verticalAlignment = Alignment.Top) {
                AppElevatedCard(modifier = Modifier.weight(0.9f).fillMaxHeight()) {
                    SeccionRoles(rolesDisponibles = state.rolesDisponibles, rolesSeleccionados = state.rolesSeleccionados, esAdmin = state.esAdmin, onToggle = callbacks.onToggleRol)
                }
                AppElevatedCard(modifier = Modifier.weight(1.1f).fillMaxHeight()) {
                    // cantidadSedes always equals the number of sede items passed in.
                    ArbolPermisos(sedeItems = state.sedesItems, permisos = state.vigilancia, cantidadSedes = state.sedesItems.size, onToggle = callbacks.onToggleLeaf, onSetLeafEstado = callbacks.onSetLeafEstado, modifier = Modifier.fillMaxSize())
                }
            }
        }
    }
}
