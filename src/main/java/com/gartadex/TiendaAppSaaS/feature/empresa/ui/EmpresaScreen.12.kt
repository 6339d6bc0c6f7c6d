package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.response.EmpresaPerfilResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// This part of the hero card content lays out the cover photo with its edit
// controls, the company logo with its edit control, the trade name and the plan badge.
@Composable
private fun EmpresaHeroCardContenido(
    puedeEditar: Boolean,
    portadaHover: MutableInteractionSource,
    onEditarPortada: () -> Unit,
    perfil: EmpresaPerfilResponse?,
    cs: ColorScheme,
    hoverPortada: State<Boolean>,
    onEditarLogo: () -> Unit
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // ── Imagen de portada (hero) ──────────────────────────────────────────
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(150.dp)
                .then(
                    if (puedeEditar) Modifier
                        .hoverable(portadaHover)
                        .desktopPointer()
                        .clickable(onClick = onEditarPortada)
                    else Modifier
                )
        ) {
            // Box children paint in order, so the overlay, hover hint and badge declared after the
            // image are drawn over it. The primaryContainer background sits beneath the image and
            // shows wherever the image leaves the box uncovered.
            AppImagenRemota(
                url = perfil?.urlImagenEmpresa,
                descripcion = "Portada empresa",
                modifier = Modifier
                    .fillMaxSize()
                    .background(cs.primaryContainer)
            )
            // Overlay oscuro permanente para legibilidad
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = if (hoverPortada.value) 0.45f else 0.25f))
            )
            // Hint "Cambiar portada" al hacer hover
            if (puedeEditar) {
                // The centred hint needs a hovering pointer, which touch screens never produce.
                // The corner badge below stays visible so editing is always reachable.
                if (hoverPortada.value) {
                    Row(
                        modifier = Modifier.align(Alignment.Center),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
                    ) {
                        // The icon's description is null because the text beside it already says
                        // the same.
                        AppIcon(icon = AppIcons.photoCamera, contentDescription = null, tint = Color.White)
                        AppText(
                            text = "Cambiar portada",
                            color = Color.White,
                            style = AppTheme.typography.labelLarge
                        )
                    }
                }
                // Insignia siempre visible
                InsigniaEditar(
                    descripcion = "Cambiar portada",
                    onClick = onEditarPortada,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(Dimens.spaceMedium)
                )
            }
        }

        Spacer(Modifier.height(Dimens.spaceLarge))

        // ── Logo con insignia editar ──────────────────────────────────────────
        Box(contentAlignment = Alignment.BottomEnd) {
            // Tapping the logo and tapping its badge both call onEditarLogo. The badge is just a
            // visible cue for the same action.
            EmpresaLogoAdaptativo(
                url = perfil?.urlLogo,
                modifier = Modifier
                    .then(
                        if (puedeEditar) Modifier
                            .desktopPointer()
                            .clickable(onClick = onEditarLogo)
                        else Modifier
                    )
            )
            // Insignia editar logo
            if (puedeEditar) {
                // An offset does not change the logo Box's measured size. The badge sticks out 6dp
                // past the logo's bottom-right corner without pushing the layout.
                InsigniaEditar(
                    descripcion = "Cambiar logo",
                    onClick = onEditarLogo,
                    modifier = Modifier.offset(x = 6.dp, y = 6.dp)
                )
            }
        }

        Spacer(Modifier.height(Dimens.spaceLarge))

        // "—" shows while the profile is null or has no trade name, so this line always keeps its
        // height.
        AppText(
            text = perfil?.nombreComercial ?: "—",
            style = AppTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = cs.onSurface,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = Dimens.spaceExtraLarge)
        )
        // Plan badge
        perfil?.planActual?.let { plan ->
            Spacer(Modifier.height(Dimens.spaceMedium))
            // Clip comes before background so the colour gets rounded corners. Padding comes after
            // background so the padded area is coloured too.
            Box(
                modifier = Modifier
                    .clip(AppTheme.shapes.small)
                    .background(cs.primary)
                    .padding(horizontal = Dimens.spaceLarge, vertical = 4.dp)
            ) {
                // The value is inserted as text, so a plan of "Pro" reads "Plan Pro". With no
                // plan, the badge and its spacer are both skipped.
                AppText(
                    text = "Plan $plan",
                    style = AppTheme.typography.labelSmall,
                    color = cs.onPrimary
                )
            }
        }
        Spacer(Modifier.height(Dimens.spaceExtraLarge))
    }
}
