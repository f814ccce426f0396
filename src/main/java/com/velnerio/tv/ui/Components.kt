/*
 * Reusable Compose building blocks for a remote-driven TV interface. tvPressable turns centre,
 * Enter, NumPadEnter and Menu key events, plus touch taps, into click and long-click callbacks.
 * Pill, ChannelTile and SquareTile each hand a MutableInteractionSource to it and read focus back
 * from that same source, using it to scale up and draw a white ring. confirmHeld lets a caller
 * track whether the confirm key is still down. ChannelLogo is shared by both tile kinds, and
 * FailureBlock builds on MessageBlock with a retry Pill.
 */
package com.velnerio.tv.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.velnerio.tv.R
import com.velnerio.tv.api.Channel
import com.velnerio.tv.api.Profile
import com.velnerio.tv.api.TvClient
import com.velnerio.tv.api.TvException
import com.velnerio.tv.api.initialsOf
import kotlin.math.max

// ===========================================================================
//  REMOTE / FOCUS PRIMITIVE
// ===========================================================================

/**
 * Makes a composable respond to the remote like a button.
 *
 * - Centre / Enter released  →  [onClick], unless a long press already fired
 * - Centre / Enter held longer than 550 ms  →  [onLongClick]
 * - Menu released  →  [onLongClick]
 *
 * Focus is reported through [source]; touch taps and long presses are also accepted.
 */
@Composable
fun Modifier.tvPressable(
    source: MutableInteractionSource,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    requester: FocusRequester? = null,
): Modifier {
    // Time of the first KeyDown of the current hold, kept across recompositions by remember; long
    // presses are measured from it.
    var downAt by remember { mutableLongStateOf(0L) }
    // Marks that onLongClick already fired during this hold, so the KeyUp that ends it does not
    // also click.
    var longFired by remember { mutableStateOf(false) }
    // KeyDowns of the current hold (this build's native key event has no repeat count).
    var repeatCount by remember { mutableIntStateOf(0) }

    // The requester is attached before focusable so it targets this node. The key handler sits
    // ahead of focusable so it gets events while this node holds focus. Losing focus resets the
    // count, so a hold cut short by a focus move starts fresh on the next KeyDown.
    return this
        .let { m -> if (requester != null) m.focusRequester(requester) else m }
        .onFocusChanged { if (!it.isFocused) repeatCount = 0 }
        .onKeyEvent { ev ->
            val key = ev.key
            // All three confirm keys go through the same path, so a remote centre button and a
            // keyboard Enter behave alike.
            val confirm = key == Key.DirectionCenter || key == Key.Enter || key == Key.NumPadEnter
            when {
                confirm && ev.type == KeyEventType.KeyDown -> {
                    // The post-increment means only the first KeyDown of a hold sees 0 and records
                    // the start. Later KeyDowns, which are the repeats while the key is held,
                    // check the elapsed time. With downs at 0, 500 and 600 ms, nothing happens at
                    // 500, and at 600 the test 600 - 0 > 550 fires onLongClick. A hold that never
                    // produces a repeat KeyDown ends as a plain click.
                    if (repeatCount++ == 0) {
                        downAt = System.currentTimeMillis()
                        longFired = false
                    } else if (!longFired && onLongClick != null &&
                        System.currentTimeMillis() - downAt > 550
                    ) {
                        // Set before the callback so further repeats in the same hold cannot fire
                        // it again.
                        longFired = true
                        onLongClick()
                    }
                    // Confirm KeyDowns are consumed even when nothing fires, so parents never act
                    // on them.
                    true
                }
                confirm && ev.type == KeyEventType.KeyUp -> {
                    // The click happens on release. It runs for any confirm KeyUp that reaches
                    // this node while no long press fired, whether or not this node saw the
                    // matching KeyDown.
                    if (!longFired) onClick()
                    // Both are cleared so the next press is measured from its own first KeyDown.
                    longFired = false
                    repeatCount = 0
                    true
                }
                // Menu acts on release and is consumed only when a long-click handler exists.
                // Without one the branch is skipped, false is returned and the event goes on to
                // other handlers.
                key == Key.Menu && ev.type == KeyEventType.KeyUp &&
                    onLongClick != null -> {
                    onLongClick()
                    true
                }
                else -> false
            }
        }
        .focusable(interactionSource = source)
        // Also accept touch.
        .pointerInput(onClick, onLongClick) {
            // Keyed on both lambdas, so the gesture detector restarts with the new callbacks
            // whenever their identity changes. A touch long press uses the detector's own timeout,
            // not the 550 ms rule.
            detectTapGestures(
                onTap = { onClick() },
                onLongPress = { onLongClick?.invoke() },
            )
        }
}

/**
 * Sets [held] while the centre / Enter key is down under this node, so that a window opened by a
 * long press takes focus only once the key is up, and its release lands on what saw the press.
 */
fun Modifier.confirmHeld(held: MutableState<Boolean>): Modifier = onPreviewKeyEvent { ev ->
    if (ev.key == Key.DirectionCenter || ev.key == Key.Enter || ev.key == Key.NumPadEnter) {
        // As a preview handler it sees the event before the onKeyEvent handlers of nodes below it,
        // so held is already true when a child's KeyDown logic runs.
        if (ev.type == KeyEventType.KeyDown) held.value = true
        if (ev.type == KeyEventType.KeyUp) held.value = false
    }
    // Always returns false, so the key is only observed and still reaches handlers such as
    // tvPressable.
    false
}

// ===========================================================================
//  BUTTONS, PILLS, FOCUS-AWARE TILES
// ===========================================================================

/** Generic focusable pill. */
@Composable
fun Pill(
    text: String,
    selected: Boolean = false,
    primary: Boolean = false,
    modifier: Modifier = Modifier,
    fontSize: Int = Theme.chipText,
    focusRequester: FocusRequester? = null,
    onClick: () -> Unit,
) {
    // One source per pill, remembered so focus state survives recomposition. tvPressable's
    // focusable writes to it and collectIsFocusedAsState reads it back.
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    // Scale is applied at draw time, so the 6% growth does not change the pill's layout size or
    // push its neighbours.
    val scale by animateFloatAsState(if (focused) 1.06f else 1f, label = "pill")

    // primary wins over selected for the fill.
    val bg = when {
        // The order of the cases sets priority: a pill that is both primary and selected gets the
        // accent fill.
        primary -> Theme.accent.copy(alpha = 0.9f)
        selected -> Color.White.copy(alpha = 0.22f)
        else -> Color.White.copy(alpha = 0.08f)
    }
    // The ring shows where the focus is, so it's thick and pure white.
    val ring = when {
        // A focused pill gets a 3 dp white ring; otherwise a 1 dp hairline.
        focused -> Color.White
        else -> Theme.hairline
    }

    // The caller's modifier comes first and padding last. That puts the padding inside the
    // clipped, bordered and pressable area, so the whole visible pill takes taps.
    Box(
        modifier = modifier
            .scale(scale)
            .clip(CircleShape)
            .background(bg)
            .border(width = if (focused) 3.dp else 1.dp, color = ring, shape = CircleShape)
            .tvPressable(source = source, onClick = onClick, requester = focusRequester)
            .padding(horizontal = 22.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The label stays on one line at the caller's size, which defaults to Theme.chipText.
        Text(
            text = text,
            color = when {
                // Focused, primary and selected all give white text; only the plain state is
                // dimmed.
                focused || primary -> Color.White
                selected -> Color.White
                else -> Theme.secondaryText
            },
            fontSize = fontSize.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}

/** The VELNERIO lockup with a "TV" suffix. */
@Composable
fun BrandMark(height: Dp = Theme.logoHeight) {
    // Gap and suffix size both scale with height. At 40 dp the gap is 11.2 dp and "TV" is 29.6 sp.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(height * 0.28f),
    ) {
        Image(
            painter = painterResource(R.drawable.velnerio_logo),
            contentDescription = "VELNERIO",
            modifier = Modifier.height(height),
            contentScale = ContentScale.Fit,
        )
        Text(
            text = "TV",
            color = Color.White,
            fontSize = (height.value * 0.74f).sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** Rounded-square avatar, with an "ENFANT" tag underneath for children. */
@Composable
fun ProfileAvatar(
    profile: Profile,
    size: Dp,
    focused: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // The avatar has no focus handling of its own. The caller passes focused, which drives both
    // the scale and the 4 dp white border.
    val scale by animateFloatAsState(if (focused) 1.06f else 1f, label = "avatar")
    Box(
        modifier = modifier
            .size(size)
            .scale(scale),
        contentAlignment = Alignment.Center,
    ) {
        // Corner radius, font size and kid lift are all fractions of size. At 100 dp that gives 27
        // dp corners, a 46 sp initial, and an initial raised 8 dp for kids.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(size * 0.27f))
                .background(Theme.profileTint(profile.color))
                .border(
                    width = if (focused) 4.dp else 0.dp,
                    color = Color.White,
                    shape = RoundedCornerShape(size * 0.27f),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // Text colour comes from the profile colour via Theme.profileText, paired with the
            // Theme.profileTint background.
            Text(
                text = profile.initial,
                color = Theme.profileText(profile.color),
                fontSize = (size.value * 0.46f).sp,
                fontWeight = FontWeight.Bold,
                // Kids' initials are lifted to leave room for the tag underneath.
                modifier = Modifier.offset(y = if (profile.kid) -(size * 0.08f) else 0.dp),
            )
        }
        // The tag sits in the outer Box, not the clipped inner one, so its offset can push it past
        // the avatar's bottom edge without being cut off.
        if (profile.kid) {
            // The tag overlaps the avatar's lower edge; small avatars get a tighter tag.
            val compact = size < 64.dp
            // Avatars under 64 dp get a 7 sp tag pushed down 16% of size, with 6% side padding and
            // no vertical padding. Larger ones use 10% of size but at least 9 sp, so 80 dp gives 9
            // sp and 120 dp gives 12 sp, with a 12 dp drop.
            Text(
                text = "ENFANT",
                color = Color(0xFF111111),
                fontSize = if (compact) 7.sp else max(9f, size.value * 0.10f).sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .offset(y = size * if (compact) 0.16f else 0.10f)
                    .clip(CircleShape)
                    .background(Color.White)
                    .padding(
                        horizontal = size * if (compact) 0.06f else 0.09f,
                        vertical = if (compact) 0.dp else size * 0.02f,
                    ),
            )
        }
    }
}

/** A channel logo, or an initials placeholder when there isn't one. */
@Composable
fun ChannelLogo(logo: String?, name: String, modifier: Modifier = Modifier, onPlaque: Boolean = false) {
    // The logo path goes through TvClient.url before loading. Only a null logo gets the initials
    // placeholder.
    if (logo != null) {
        AsyncImage(
            model = TvClient.url(logo),
            contentDescription = name,
            contentScale = ContentScale.Fit,
            modifier = modifier,
        )
    } else {
        Box(modifier = modifier, contentAlignment = Alignment.Center) {
            // Black initials are for the plaque background used by SquareTile; everywhere else
            // they are white.
            Text(
                text = initialsOf(name),
                color = if (onPlaque) Color.Black else Color.White,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * A channel card: it leads with the channel's current programme poster when
 * one exists, puts the logo over a dark scrim, and shows what's on plus how
 * far through it is.
 *
 * Channels with nothing airing get a flat logo card.
 */
@Composable
fun ChannelTile(
    channel: Channel,
    favourite: Boolean,
    recording: Boolean = false,
    focusRequester: FocusRequester? = null,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    // As in Pill, this source links the card's focusable to the focus-driven scale and border.
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    // The scale is on the Column, so the name and title lines grow along with the card.
    val scale by animateFloatAsState(if (focused) 1.05f else 1f, label = "tile")
    val now = channel.now
    // A poster needs both a current programme and an image on it. If either is null, poster is
    // null and the card is drawn flat.
    val poster = now?.image?.let(TvClient::url)

    Column(modifier = Modifier.scale(scale)) {
        // The aspect ratio 1 / 0.62 makes the card about 1.61 times as wide as tall. A 320 dp wide
        // card is 198.4 dp high.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f / 0.62f)
                .clip(RoundedCornerShape(14.dp))
                .background(Theme.card)
                .border(
                    width = if (focused) 3.dp else 1.dp,
                    color = if (focused) Color.White else Theme.hairline,
                    shape = RoundedCornerShape(14.dp),
                )
                .tvPressable(source, onClick, onLongClick, focusRequester),
        ) {
            // The poster and scrim are drawn first, so the logo, number and marks declared later
            // in this Box sit on top of them. The scrim is darkest at the top (0.72), where the
            // number sits, and heavier again at the bottom (0.62), where the progress bar sits. A
            // poster also gives the number a white label on a dark rounded backing instead of
            // plain secondary text.
            if (poster != null) {
                AsyncImage(
                    model = poster,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
                // Keep the logo legible whatever the poster is doing.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    Color.Black.copy(alpha = 0.72f),
                                    Color.Black.copy(alpha = 0.42f),
                                    Color.Black.copy(alpha = 0.62f),
                                ),
                            ),
                        ),
                )
            }

            // The logo area is half the card's width with a 1.25 ratio. On a 320 dp card that is
            // 160 by 128 dp.
            ChannelLogo(
                logo = channel.logo,
                name = channel.name,
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth(0.50f)
                    .aspectRatio(1.25f),
            )

            // Channel number, top-left.
            Text(
                text = channel.displayNumber,
                color = if (poster != null) Color.White else Theme.secondaryText,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(10.dp)
                    .clip(CircleShape)
                    .background(if (poster != null) Color.Black.copy(alpha = 0.45f) else Color.Transparent)
                    .padding(horizontal = if (poster != null) 7.dp else 0.dp, vertical = 1.dp),
            )

            // Top-right states: recording takes precedence, then favourite.
            if (recording) {
                // At most one top-right mark is shown. Recording beats favourite, which beats
                // unavailable, so a favourite channel that is recording shows only the red dot.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(12.dp)
                        .size(12.dp)
                        .clip(CircleShape)
                        .background(Color.Red),
                )
            } else if (favourite) {
                Text(
                    text = "★",
                    color = Theme.accent,
                    fontSize = 16.sp,
                    modifier = Modifier.align(Alignment.TopEnd).padding(10.dp),
                )
            } else if (!channel.isAvailable) {
                Text(
                    text = "↶",
                    // Marks a channel that isn't available.
                    color = Color.White.copy(alpha = 0.85f),
                    fontSize = 16.sp,
                    modifier = Modifier.align(Alignment.TopEnd).padding(10.dp),
                )
            }

            // How far through the current programme we are.
            if (now != null) {
                // The track spans the card minus 12 dp on each side and is 3 dp tall. It is shown
                // only when there is a current programme.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                        .height(3.dp)
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.16f)),
                ) {
                    // The fill's width is the progress fraction of the track, floored at 0.01 so a
                    // programme that just started still shows a sliver. For example, 0.4 on a 296
                    // dp track gives 118.4 dp. fillMaxSize after fillMaxWidth keeps that width and
                    // only fills the 3 dp height.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(now.progress.coerceAtLeast(0.01f))
                            .fillMaxSize()
                            .background(Theme.accent),
                    )
                }
            }
        }

        // Channel name + what's on, under the card.
        Spacer(Modifier.height(8.dp))
        Text(
            text = channel.name,
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // A single space stands in when nothing is airing, so the second line still takes its
        // height.
        Text(
            text = now?.title ?: " ",
            color = Theme.secondaryText,
            fontSize = 13.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** 1:1 tile: light square plaque, logo, name. */
@Composable
fun SquareTile(
    logo: String?,
    name: String,
    sub: String?,
    number: String? = null,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
) {
    // Same focus wiring as ChannelTile, but with no focus requester and an optional long click.
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    val scale by animateFloatAsState(if (focused) 1.05f else 1f, label = "sq")

    Column(modifier = Modifier.scale(scale)) {
        // Square card on the light plaque. The border is 0 dp until focused, then a 3 dp white
        // ring.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(14.dp))
                .background(Theme.plaque)
                .border(
                    width = if (focused) 3.dp else 0.dp,
                    color = Color.White,
                    shape = RoundedCornerShape(14.dp),
                )
                .tvPressable(source, onClick, onLongClick),
        ) {
            // The logo takes 62% of the plaque in both directions. onPlaque switches the initials
            // placeholder to black.
            ChannelLogo(
                logo = logo,
                name = name,
                onPlaque = true,
                modifier = Modifier.align(Alignment.Center).fillMaxSize(0.62f),
            )
            if (number != null) {
                // The optional number is drawn in dark grey so it reads on the plaque.
                Text(
                    text = number,
                    color = Color(0xFF444444),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.align(Alignment.TopStart).padding(8.dp),
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        Text(
            text = name,
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // A space keeps the subtitle line's height when sub is null.
        Text(
            text = sub ?: " ",
            color = Theme.secondaryText,
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

// ===========================================================================
//  COMMON STATES
// ===========================================================================

@Composable
fun LoadingBlock(label: String) {
    // A white spinner above a dimmed label, centred in a full-width column with 40 dp padding.
    Column(
        modifier = Modifier.fillMaxWidth().padding(40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(color = Color.White)
        Spacer(Modifier.height(14.dp))
        Text(label, color = Theme.secondaryText, fontSize = 18.sp)
    }
}

@Composable
fun MessageBlock(title: String, detail: String, actions: @Composable () -> Unit = {}) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center)
        Spacer(Modifier.height(10.dp))
        // The fixed 640 dp width makes long detail text wrap into a centred column, whatever the
        // screen width.
        Text(
            detail,
            color = Theme.secondaryText,
            fontSize = 18.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.width(640.dp),
        )
        Spacer(Modifier.height(18.dp))
        // The caller's actions are placed below the text; by default nothing is shown.
        actions()
    }
}

@Composable
fun FailureBlock(error: TvException, retry: () -> Unit) {
    // The title falls back to "Erreur" when the exception has no message, and the exception's hint
    // becomes the detail. A primary "Réessayer" pill calls retry.
    MessageBlock(title = error.message ?: "Erreur", detail = error.hint) {
        Pill("Réessayer", primary = true, onClick = retry)
    }
}
