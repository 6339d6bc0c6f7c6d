package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.response.EmpresaPerfilResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

// Preview content: the hero card beside the read-only schedule and theme color fields,
// placed on the theme's background surface.
@Composable
private fun EmpresaInfoPreviewSurface(perfil: EmpresaPerfilResponse) {
    AppSurface(color = AppTheme.colorScheme.background) {
        EmpresaInfoPreviewRow(perfil)
    }
}

@Composable
private fun EmpresaInfoPreviewRow(perfil: EmpresaPerfilResponse) {
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(Dimens.spaceExtraLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
        verticalAlignment = Alignment.Top
    ) {
        // Fixed 340 dp width, so only the right column changes with the available space.
        Column(modifier = Modifier.width(340.dp)) {
            // Editing is enabled so the logo and cover edit controls show in the preview; the
            // empty callbacks make tapping them do nothing.
            EmpresaHeroCard(
                perfil = perfil,
                puedeEditar = true,
                onEditarLogo = {},
                onEditarPortada = {}
            )
        }
        // weight(1f) gives this column all width left after the 340 dp column and the spacing
        // between them.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            horizontalAlignment = Alignment.Start
        ) {
            HorarioServicioReadOnlyCard(perfil = perfil)
            ColorTemaReadOnlyField(colorSeed = perfil.colorSeed)
        }
    }
}
