package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BusinessCenter
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.response.EmpresaPerfilResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/**
 * Header card with cover, logo, identity texts and status. puedeEditar gates every edit
 * affordance: the click handlers, hover overlay, tooltips and badges. The semantics click actions
 * exist regardless but do nothing when editing is not allowed.
 */
@Composable
private fun EmpresaHeroCard(
    perfil: EmpresaPerfilResponse,
    puedeEditar: Boolean,
    onEditarLogo: () -> Unit,
    onEditarPortada: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Remembered so the hover state survives recomposition. The source only receives hover events
    // when hoverable is attached, which happens only if puedeEditar is true; otherwise
    // hoverPortada stays false.
    val interaccionPortada = remember { MutableInteractionSource() }
    val hoverPortada by interaccionPortada.collectIsHoveredAsState()

    AppSurface(
        modifier = Modifier.fillMaxWidth(),
        shape = AppTheme.shapes.large,
        color = cs.surface,
        border = BorderStroke(Dimens.borderWidth, AppDividerColor),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
        ) {
            // ===========================================================
            // Banda de portada, recortada al radio superior.
            // ===========================================================
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(160.dp)
                    .clip(
                        AppTheme.shapes.large.copy(
                            bottomStart = CornerSize(0.dp),
                            bottomEnd = CornerSize(0.dp),
                        )
                    )
                    .semantics {
                        contentDescription = "Zona de portada de la empresa"
                        // webTooltip is attached only when editing is allowed, so a read-only card
                        // shows no edit hint on the cover.
                        if (puedeEditar) webTooltip("Editar portada")
                        // This accessibility action is registered whether or not editing is
                        // allowed. The guard makes it a no-op when puedeEditar is false, and it
                        // still returns true, so the action always reports itself as handled.
                        onClick(label = "Editar portada") {
                            if (puedeEditar) onEditarPortada()
                            true
                        }
                    }
                    .then(
                        if (puedeEditar) Modifier
                            .hoverable(interaccionPortada)
                            .clickable(onClick = onEditarPortada)
                        else Modifier
                    ),
            ) {
                // Drawn first so the flag, badge and overlay declared after it stack on top within
                // the Box.
                EmpresaBannerImagen(urlPortada = perfil.urlPortada)

                // Bandera de jerarquía usando el primario semántico.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(Dimens.screenPadding)
                        .semantics { contentDescription = "Sistema propietario: TiendaApp" }
                        .clip(AppTheme.shapes.small)
                        .background(cs.primary)
                        .padding(
                            horizontal = Dimens.spaceSmall,
                            vertical = Dimens.space2xs,
                        ),
                ) {
                    // The same text is repeated as the Box's contentDescription, so it is read
                    // from that node as well.
                    Text(
                        text = "Sistema propietario: TiendaApp",
                        style = AppTheme.typography.labelSmall,
                        color = cs.onPrimary,
                    )
                }

                if (puedeEditar) {
                    // The badge and the surrounding cover box both call onEditarPortada. The
                    // badge's own clickable is the innermost one, so a tap on it reaches the same
                    // callback by either path.
                    InsigniaEditar(
                        descripcion = "Editar portada",
                        onClick = onEditarPortada,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(Dimens.spaceSmall)
                            .semantics { contentDescription = "Botón visual: Editar portada" },
                    )
                }

                // The overlay depends on hoverPortada, which only changes while editing is
                // allowed. This check also keeps the AnimatedVisibility out of the tree entirely
                // for read-only users.
                if (puedeEditar) {
                    AnimatedVisibility(
                        visible = hoverPortada,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .semantics { contentDescription = "Superposición interactiva de edición" },
                        enter = fadeIn(),
                        exit = fadeOut(),
                    ) {
                        // The 0.32 alpha on the scrim keeps the cover image visible beneath the
                        // edit icon.
                        Box(
                            modifier = Modifier
                                .semantics { contentDescription = "Superposición de edición activa" }
                                .size(56.dp)
                                .clip(CircleShape)
                                .background(cs.scrim.copy(alpha = 0.32f)),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The tint is a fixed white rather than a theme colour, so it does not
                            // change with the colour scheme.
                            Icon(
                                imageVector = Icons.Filled.Edit,
                                contentDescription = "Ícono visual: Editar portada",
                                tint = Color.White,
                            )
                        }
                    }
                }
            }

            // Identidad visual (logo + nombre + razón social).
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(Dimens.screenPadding),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Contenedor del logo con crossfade: el cambio de imagen
                // se difunde durante Dimens.animMedium. El ancho se acota en
                // vez del alto: el logo crece hasta su proporción natural
                // sin distorsionarse.
                Box(
                    modifier = Modifier
                        .semantics {
                            contentDescription = "Zona de logo de la empresa"
                            onClick(label = "Editar logo") {
                                if (puedeEditar) onEditarLogo()
                                true
                            }
                        }
                        .then(if (puedeEditar) Modifier.clickable(onClick = onEditarLogo) else Modifier),
                    contentAlignment = Alignment.Center,
                ) {
                    // Keyed on the URL, so any change fades over Dimens.animMedium. That includes
                    // null to URL, which fades from the placeholder icon into the image.
                    Crossfade(
                        targetState = perfil.urlLogo,
                        animationSpec = androidx.compose.animation.core.tween(Dimens.animMedium),
                        label = "logoEmpresa",
                    ) { urlLogo ->
                        EmpresaLogoAdaptativo(url = urlLogo)
                    }

                    // BottomEnd alignment places the badge over the logo's lower-right corner,
                    // inside the logo's clickable box.
                    if (puedeEditar) {
                        InsigniaEditar(
                            descripcion = "Editar logo",
                            onClick = onEditarLogo,
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .semantics { contentDescription = "Botón visual: Editar logo" },
                        )
                    }
                }

                // weight(1f) gives the text block only the width left after the logo (at most 240
                // dp) and the status flag. Long names therefore wrap and ellipsize instead of
                // pushing the flag off the row.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .semantics { contentDescription = "Bloque de identidad comercial" },
                    verticalArrangement = Arrangement.spacedBy(Dimens.space2xs),
                ) {
                    // Name and legal name are capped at two lines with an ellipsis. The RUC line
                    // has no cap.
                    Text(
                        modifier = Modifier.semantics { contentDescription = "Nombre comercial de la empresa" },
                        text = perfil.nombreComercial,
                        style = AppTheme.typography.titleLarge,
                        color = cs.onSurface,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        modifier = Modifier.semantics { contentDescription = "Razón social de la empresa" },
                        text = perfil.razonSocial,
                        style = AppTheme.typography.bodyMedium,
                        color = cs.onSurfaceVariant,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        modifier = Modifier.semantics { contentDescription = "RUC de la empresa: ${perfil.ruc}" },
                        text = "RUC ${perfil.ruc}",
                        style = AppTheme.typography.labelMedium,
                        color = cs.onSurfaceVariant,
                    )
                }

                // Bandera de estado operativo con colores de contenedor semánticos.
                Box(
                    modifier = Modifier
                        .semantics { contentDescription = "Estado operativo: ${if (perfil.estado) "Activa" else "Inactiva"}" }
                        .clip(AppTheme.shapes.small)
                        .background(if (perfil.estado) cs.primaryContainer else cs.errorContainer)
                        .padding(
                            horizontal = Dimens.spaceSmall,
                            vertical = Dimens.space2xs,
                        ),
                ) {
                    // The same perfil.estado flag picks both the label and the colour pair. true
                    // gives "Activa" on primaryContainer, and false gives "Inactiva" on
                    // errorContainer. Keep the three branches in step.
                    Text(
                        text = if (perfil.estado) "Activa" else "Inactiva",
                        style = AppTheme.typography.labelSmall,
                        color = if (perfil.estado) cs.onPrimaryContainer else cs.onErrorContainer,
                    )
                }
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Subcomposables
// ---------------------------------------------------------------------------

// Logo adaptativo: contenedor de 96 dp de alto y entre 96 y 240 dp de ancho,
// con fondo blanco y borde. La imagen se ajusta con ContentScale.Fit para
// conservar su proporción.
@Composable
fun EmpresaLogoAdaptativo(url: String?, modifier: Modifier = Modifier) {
    val cs = AppTheme.colorScheme
    // Order matters here. clip comes before background so the white fill follows the rounded
    // shape, border draws over that fill, and padding comes last so the image sits inside the
    // border.
    Box(
        modifier = modifier
            .height(96.dp)
            .widthIn(min = 96.dp, max = 240.dp)

            .clip(AppTheme.shapes.large)
            .background(Color.White)
            .border(Dimens.borderWidth, AppDividerColor, AppTheme.shapes.large)
            .padding(Dimens.spaceMedium),
        contentAlignment = Alignment.Center,
    ) {
        // fillMaxHeight with ContentScale.Fit sizes the image by the box height and keeps its
        // aspect ratio. A wide logo can widen the box only up to the 240 dp cap, after which Fit
        // shrinks it.
        AppImagenRemota(
            url = url,
            descripcion = "Logo de la empresa",
            modifier = Modifier
                .fillMaxHeight()
                .widthIn(min = 80.dp),
            escala = ContentScale.Fit,
            placeholder = {
                Icon(
                    imageVector = Icons.Filled.BusinessCenter,
                    contentDescription = "Placeholder de logo",
                    tint = cs.primary,
                )
            },
        )
    }
}

/**
 * Round 32 dp edit badge wrapped in a tooltip. descripcion feeds both the tooltip and the icon's
 * description.
 */
@Composable
private fun InsigniaEditar(
    descripcion: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    AppTooltip(descripcion) {
        // clip comes before clickable so the touch ripple stays inside the 32 dp circle.
        Box(
            modifier = modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(color = cs.surface, shape = CircleShape)
                .border(Dimens.borderWidth, AppDividerColor, CircleShape)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Filled.Edit,
                contentDescription = "Ícono visual: $descripcion",
                modifier = Modifier.size(16.dp),
                tint = cs.primary,
            )
        }
    }
}
