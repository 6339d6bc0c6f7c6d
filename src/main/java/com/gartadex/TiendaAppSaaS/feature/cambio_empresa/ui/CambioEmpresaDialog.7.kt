package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.EmpresaCambio
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Helpers that draw the rows of the company list: the leading initial,
// the role chips and the list items.
@Composable
private fun InicialEmpresa(empresa: EmpresaCambio) {
    // First letter of the company name, or "E" when the name is blank
    val letra = empresa.nombre.trim().take(1).uppercase().ifBlank { "E" }
    Box(contentAlignment = Alignment.Center) {
        AppText(
            text = letra,
            fontWeight = FontWeight.Bold,
            style = AppTheme.typography.titleMedium
        )
    }
}

@Composable
private fun RolEtiqueta(rol: String, cs: ColorScheme) {
    // Sentence case, e.g. "ADMIN" or "admin" become "Admin"; an empty role stays empty.
    AppText(
        text = rol.lowercase().replaceFirstChar { it.uppercase() },
        modifier = Modifier.padding(
            horizontal = Dimens.spaceMedium,
            vertical = Dimens.spaceSmall
        ),
        color = cs.onSurfaceVariant,
        style = AppTheme.typography.labelSmall
    )
}


@Composable
private fun FlowRowScope.FilaRoles(empresa: EmpresaCambio, cs: ColorScheme) {
    // One chip per role in list order; an empty role list draws no chips. The FlowRowScope
    // receiver lets the chips wrap.
    empresa.roles.forEach { rol ->
        AppSurface(
            shape = AppTheme.shapes.extraSmall,
            color = cs.surface
        ) {
            RolEtiqueta(rol = rol, cs = cs)
        }
    }
}

/**
 * Every row shares the same marcadaId state and busy flag.
 */
private fun LazyListScope.ListaEmpresas(
    state: CambioEmpresaUiState,
    ocupado: Boolean,
    onSeleccionar: (EmpresaCambio) -> Unit,
    marcadaId: MutableState<String?>
) {
    // Keys must be unique: a repeated empresaId makes the lazy list throw. Keying by id keeps each
    // row's state tied to its company when the list changes order.
    items(state.empresas, key = { it.empresaId }) { empresa ->
        FilaEmpresa(empresa, marcadaId, ocupado, onSeleccionar)
    }
}
