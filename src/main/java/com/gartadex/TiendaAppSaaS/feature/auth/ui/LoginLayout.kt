/*
 * Builds the login screen's frame around a form that the caller supplies, switching between two
 * layouts by comparing the available width with Dimens.loginSplitBreakpoint. In the wide layout, a
 * brand panel takes 65% of the row and the form column takes the rest. In the narrow layout, the
 * form column fills the row. The caller's content is drawn inside a centered, scrollable card and
 * receives the same layout flag. The optional ActualizacionLogin is shown in exactly one place:
 * the brand panel when wide, the footer when narrow. Its update link opens paginaDescargas through
 * the platform URI handler.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Layout del login: dos columnas si el ancho alcanza el punto de corte, una si no, con pie al final.
 * Sin lógica de autenticación: solo estructura visual y colocación del formulario.
 */
@Composable
fun LoginLayout(
    onHelpClick: () -> Unit,
    enabled: Boolean = true,
    actualizacion: ActualizacionLogin? = null,
    modifier: Modifier = Modifier,
    formModifier: Modifier = Modifier,
    content: @Composable ColumnScope.(columnasLoginActivas: Boolean) -> Unit,
) {
    val cs = AppTheme.colorScheme
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // maxWidth is the width offered to this BoxWithConstraints, which fills its parent. The
        // comparison is >=, so a width exactly at the breakpoint already gets two columns. It is
        // recomputed whenever constraints change, so resizing across the breakpoint swaps layouts.
        val usarColumnas = maxWidth >= Dimens.loginSplitBreakpoint
        Row(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(if (usarColumnas) cs.surface else cs.surfaceContainerLow),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            if (usarColumnas) {
                LoginImageSection(
                    actualizacion = actualizacion,
                    enabled = enabled,
                    modifier = Modifier.weight(0.65f).fillMaxHeight(),
                )
            }

            // The weights 0.65 and 0.35 add up to 1. At 1000dp of width, for example, the panel
            // gets 650dp and this column gets 350dp. In the narrow layout, weight 1f gives this
            // column the whole row.
            Column(
                modifier =
                    Modifier
                        .weight(if (usarColumnas) 0.35f else 1f)
                        .fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Weighted children are measured after unweighted ones, so this box gets the
                // height left over once the footer is measured. Its maxHeight is therefore the
                // space above the footer.
                BoxWithConstraints(
                    modifier = Modifier.weight(1f),
                ) {
                    // verticalScroll comes before heightIn, so the column is at least as tall as
                    // the visible area and Arrangement.Center can center the card when it fits.
                    // Without the minimum height, the scroll's unbounded height would leave the
                    // card at the top. When the content is taller, the column simply grows and
                    // scrolls.
                    Column(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .verticalScroll(rememberScrollState())
                                .heightIn(min = maxHeight)
                                .padding(Dimens.spaceExtraLarge),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // widthIn caps the card at Dimens.formWidth, and fillMaxWidth then fills
                        // up to that cap, so narrow screens get full width and wide ones a fixed
                        // maximum. formModifier is chained last, so the caller's modifiers apply
                        // after these.
                        AppCard(
                            modifier =
                                Modifier
                                    .widthIn(max = Dimens.formWidth)
                                    .fillMaxWidth()
                                    .then(formModifier),
                            containerColor = cs.surface,
                            shape = AppTheme.shapes.extraLarge,
                        ) {
                            Column(
                                modifier = Modifier.padding(Dimens.spaceExtraLarge),
                                verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                                horizontalAlignment = Alignment.Start,
                            ) {
                                // Passing usarColumnas lets the form adapt to the layout. The
                                // content runs in a ColumnScope whose children are spaced by
                                // Dimens.spaceExtraLarge.
                                content(usarColumnas)
                            }
                        }
                    }
                }

                // Con dos columnas la versión se muestra en el panel de marca, no en el pie.
                PieLogin(
                    onHelpClick = onHelpClick,
                    enabled = enabled,
                    actualizacion = actualizacion.takeIf { !usarColumnas },
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(bottom = Dimens.spaceExtraLarge),
                )
            }
        }
    }
}

/**
 * The footer always shows the help button. The version row appears only when actualizacion is
 * non-null, and LoginLayout passes null in the two-column layout.
 */
@Composable
private fun PieLogin(
    onHelpClick: () -> Unit,
    enabled: Boolean,
    actualizacion: ActualizacionLogin?,
    modifier: Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppTextButton(
            onClick = onHelpClick,
            enabled = enabled,
            content = { AppText("¿Necesitas ayuda para acceder?") },
        )

        if (actualizacion != null) {
            VersionBuscarActualizacion(
                actualizacion = actualizacion,
                enabled = enabled,
            )
        }
    }
}

/**
 * The default colors are meant for a light surface such as the footer. The brand panel passes
 * onPrimary-based colors instead to read on its primary background.
 */
@Composable
private fun VersionBuscarActualizacion(
    actualizacion: ActualizacionLogin,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    colorVersion: Color = AppTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
    colorEnlace: Color = AppTheme.colorScheme.secondary,
) {
    // The handler is read during composition, because CompositionLocals cannot be read inside the
    // click lambda.
    val uriHandler = LocalUriHandler.current
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(
            text = "v${actualizacion.versionInstalada}",
            style = AppTheme.typography.bodySmall,
            color = colorVersion,
        )
        // Los fallos al abrir la página de descargas se ignoran.
        val abrirPaginaDescargas =
            remember(uriHandler, actualizacion) {
                { runCatching { uriHandler.openUri(actualizacion.paginaDescargas) }; Unit }
            }
        // The click handler is remembered with uriHandler and actualizacion as keys, so a new
        // lambda is built only when one of them changes.
        AppTextButton(
            onClick = abrirPaginaDescargas,
            enabled = enabled,
        ) {
            // The icon has no content description because the text beside it already labels the
            // button for accessibility.
            AppIcon(imageVector = AppIcons.systemUpdate, contentDescription = null, tint = colorEnlace)
            Spacer(Modifier.width(Dimens.spaceSmall))
            AppText(
                "Buscar actualizaciones",
                style = AppTheme.typography.bodySmall,
                color = colorEnlace,
            )
        }
    }
}

@Composable
private fun LoginImageSection(
    actualizacion: ActualizacionLogin?,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    // Clipping comes before the background, so the primary fill takes the shape of
    // AppTheme.loginBrandPanelShape.
    BoxWithConstraints(
        modifier =
            modifier
                .clip(AppTheme.loginBrandPanelShape)
                .background(cs.primary),
    ) {
        // This uses the same scroll-plus-minimum-height pattern as the form column, so the logo
        // and texts stay centered in the panel and scroll only when they overflow it.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .heightIn(min = maxHeight)
                    .padding(Dimens.loginPanelPadding),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AppIcon(
                imageVector = AppIcons.miTiendaLogo,
                contentDescription = "Logo",
                modifier = Modifier.size(Dimens.loginBrandLogoSize),
                tint = cs.onPrimary,
            )
            Spacer(Modifier.height(Dimens.spaceExtraLarge))
            AppText(
                text = "Bienvenido a MiTienda",
                style = AppTheme.typography.headlineMedium,
                color = cs.onPrimary,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(Dimens.spaceExtraLarge))
            AppText(
                text = "Gestiona tu negocio de forma fácil y rápida.",
                style = AppTheme.typography.bodyMedium,
                color = cs.onPrimary.copy(alpha = 0.85f),
                textAlign = TextAlign.Center,
            )
        }

        // The version row is a sibling of the scrolling column inside the box, not part of its
        // content. It stays pinned at BottomCenter while the panel text scrolls.
        if (actualizacion != null) {
            VersionBuscarActualizacion(
                actualizacion = actualizacion,
                enabled = enabled,
                modifier =
                    Modifier
                        .align(Alignment.BottomCenter)
                        .padding(
                            bottom = Dimens.spaceExtraLarge
                        ),
                colorVersion = cs.onPrimary.copy(alpha = 0.7f),
                colorEnlace = cs.onPrimary.copy(alpha = 0.9f),
            )
        }
    }
}
