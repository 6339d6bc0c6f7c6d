/*
 * Holds single shared instances of composable content lambdas, so each is created once and reused
 * instead of being rebuilt at every call site. Five `RowScope` lambdas supply button labels, some
 * with a leading add icon and a small spacer. The other lambdas render the supplier-adjustment
 * section, editor and detail block with fixed sample data and callbacks that do nothing. Each
 * surface lambda wraps one of these sample lambdas, so the object's property declaration order
 * matters.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraAjusteResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Each property is a `val` initialized once with the object, so the same lambda instance is handed
 * to every caller.
 */
internal object `ComposableSingletons$CompraAjustesProveedorKt` {

    /**
     * The icon and spacer sizes come from `Dimens`, while the two labels below use literal 16 dp
     * and 4 dp values.
     */
    internal val `lambda$-1253454418`: @Composable RowScope.() -> Unit = {
        AppIcon(AppIcons.Add, null, Modifier.size(Dimens.SmallIconSize))
        Spacer(Modifier.width(Dimens.SpaceSmall))
        AppText("Agregar")
    }

    /**
     * Text-only labels take no icon and no spacer.
     */
    internal val `lambda$413163580`: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }

    internal val `lambda$-1025912341`: @Composable RowScope.() -> Unit = {
        AppText("Entendido")
    }

    /**
     * The label is styled with `labelMedium` from the theme instead of the default text style.
     */
    internal val `lambda$-917412937`: @Composable RowScope.() -> Unit = {
        AppIcon(AppIcons.Add, null, Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        AppText("Registrar", style = AppTheme.typography.labelMedium)
    }

    internal val `lambda$-1156070903`: @Composable RowScope.() -> Unit = {
        AppIcon(AppIcons.Add, null, Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        AppText("Agregar ajuste", style = AppTheme.typography.labelMedium)
    }

    /**
     * Passes `false` and two no-op callbacks, one taking a nullable `Long` and one a non-null
     * `Long`, to the section.
     */
    internal val `lambda$150462309`: @Composable () -> Unit = {
        Column(Modifier.padding(Dimens.SpaceExtraLarge)) {
            // `remember` keeps each no-op lambda as the same instance across recompositions.
            CompraAjustesProveedorSection(
                formAjustesEjemplo(),
                false,
                remember { { _: Long? -> } },
                remember { { _: Long -> } },
            )
        }
    }

    /**
     * This refers to `lambda$150462309`, so that property must stay declared above; otherwise it
     * would still be null when the object initializes.
     */
    internal val `lambda$1219920740`: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.background, content = `lambda$150462309`)
    }

    /**
     * The context copies the sample form with `ajustes` emptied and passes three fixed flags.
     */
    internal val `lambda$569147663`: @Composable () -> Unit = {
        val contexto = AjusteEditorContexto(
            formAjustesEjemplo().copy(ajustes = emptyList()),
            false,
            true,
            true,
        )
        val form = AjusteProveedorForm(200L, MotivoAjusteProveedor.FALTANTE, 1L, "1", 4800L)
        AjusteProveedorEditor(
            contexto,
            form,
            remember { {} },
            remember { { _: AjusteProveedorForm -> } },
            remember { {} },
            remember { { _: AjusteProveedorForm -> } },
        )
    }

    /**
     * Depends on `lambda$569147663` being declared earlier, for the same initialization-order
     * reason.
     */
    internal val `lambda$-55437106`: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.surface, content = `lambda$569147663`)
    }

    internal val `lambda$108349702`: @Composable () -> Unit = {
        Column(Modifier.padding(Dimens.SpaceLarge)) {
            // These three sample entries show different optional fields: one sets
            // `requiereNotaCredito`, one sets `montoAplicado` with document type and number, and
            // one is annulled with a reason.
            val ajustes = listOf(
                CompraAjusteResponse(
                    1L, "FALTANTE", Decimal("144.00"),
                    requiereNotaCredito = true,
                ),
                CompraAjusteResponse(
                    2L, "DANADO", Decimal("90.00"),
                    montoAplicado = Decimal("30.00"),
                    tipoDocumento = "NC",
                    numeroDocumento = "1318",
                ),
                CompraAjusteResponse(
                    3L, "REBAJA", Decimal("25.00"),
                    estado = "ANULADO",
                    motivoAnulacion = "Se registr\u00f3 dos veces",
                ),
            )
            // Overrides only `estado` and `puedeRegistrarAjustes` on the sample purchase detail;
            // every other field keeps its sample value.
            val compra = compraDetalleEjemplo().copy(
                estado = "APLICADA",
                puedeRegistrarAjustes = true,
            )
            // `AjustesDetalleCallbacks` bundles one no-argument callback and two that take an id,
            // all doing nothing.
            AjustesProveedorDetalleBloque(
                ajustes,
                compra,
                AjustesDetalleCallbacks(
                    remember { {} },
                    remember { { _: Long -> } },
                    remember { { _: Long -> } },
                ),
            )
        }
    }

    /**
     * This property must come after `lambda$108349702`, which it wraps with the surface color.
     */
    internal val `lambda$1177808133`: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.surface, content = `lambda$108349702`)
    }
}
