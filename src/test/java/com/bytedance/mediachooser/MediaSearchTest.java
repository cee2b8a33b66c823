/*
 * Tests the image search tab of MediaChooserActivity and the CommentGifLayout GIF panel against a
 * local TestServer. An interceptor added to RetrofitUtils sends requests for hosts ending in
 * ".example" to sTarget, keeping path and query, and lets every other request through. serve()
 * starts the server with a fixed reply and sets sTarget, and tearDown clears it and closes the
 * server. Each test waits on the main looper until the views show the reply or the failure, and
 * some then read the request the server recorded.
 */
package com.bytedance.mediachooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.et.english.TestServer;
import com.bytedance.mediachooser.gif.CommentGifLayout;
import com.bytedance.mediachooser.gif.CommentGifLayoutHelper;
import com.bytedance.mediachooser.gif.model.GifImageData;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.image.ShadowImagePipelineConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import okhttp3.HttpUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The image search and the GIF suggestions, asking a server on 127.0.0.1: an interceptor on the
 * network stand-in sends the code's *.example hosts there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagePipelineConfig.class, instrumentedPackages = "com.facebook.imagepipeline.core")
public class MediaSearchTest {
    /**
     * Volatile so the interceptor reads the latest target whatever thread it runs on; null means
     * no rerouting.
     */
    private static volatile String sTarget;
    /**
     * Static, so only the first test run in this class loader adds the interceptor and later ones
     * don't stack more.
     */
    private static boolean sRouted;
    private final Application app = RuntimeEnvironment.getApplication();
    private TestServer server;

    @Before
    public void setUp() {
        MediaTests.setUp(app);
        // Resets a static counter left over from earlier tests.
        CommentGifLayoutHelper.searchCallCount = 0;
        if (!sRouted) {
            sRouted = true;
            RetrofitUtils.addInterceptor(chain -> {
                Request request = chain.request();
                HttpUrl url = HttpUrl.get(request.getUrl());
                String target = sTarget;
                // Between tests, or for other hosts, the request goes out unchanged.
                if (target == null || !url.host().endsWith(".example")) {
                    return chain.proceed(request);
                }
                String query = url.encodedQuery() == null ? "" : "?" + url.encodedQuery();
                // The server url already includes the prefix given to serve, so the failure tests
                // with "/fail" get that segment before the original path.
                return chain.proceed(request.newBuilder().url(target + url.encodedPath() + query).build());
            });
        }
    }

    @After
    public void tearDown() {
        sTarget = null;
        // Each test in this class calls serve, so server is set by the time this runs.
        server.close();
    }

    private void serve(String reply, String prefix) throws Exception {
        server = new TestServer(reply);
        sTarget = server.url(prefix);
    }

    private MediaChooserActivity openImageSearch() {
        // The title "cats" becomes the search text, as the text=cats check in the request body
        // shows.
        Intent intent = new Intent(app, MediaChooserActivity.class).putExtra("show_east_ic", true).putExtra("title", "cats");
        MediaChooserActivity activity = Robolectric.buildActivity(MediaChooserActivity.class, intent).setup().get();
        // Opening the search tab starts the search request.
        activity.findViewById(R.id.ic_tab_search).performClick();
        return activity;
    }

    @Test
    public void imageSearchShowsTheFoundImagesAndTakesThePreviewsChoice() throws Exception {
        serve("{\"term\":\"t1\",\"img_list\":[{\"small_img\":\"file:///s.jpg\",\"medium_img\":\"file:///m.jpg\"}]}", "");
        MediaChooserActivity activity = openImageSearch();
        View search = activity.findViewById(R.id.ic_chooser_container);
        GridView grid = search.findViewById(R.id.image_list);
        // Waits until the first cell is fully bound, checkbox included.
        MediaTests.waitFor(() -> grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.image_checkbox) != null);
        TestServer.Received request = server.take();
        // The search is a POST to this path with the term in its form body.
        assertEquals("POST /wenda/v1/icimage/brow/", request.method + " " + request.uri);
        assertTrue(request.text(), request.text().contains("text=cats"));
        // mTerm takes the term from the server's reply.
        assertEquals("t1", activity.mTerm);

        grid.getChildAt(0).findViewById(R.id.image_checkbox).performClick();
        search.findViewById(R.id.preview_btn).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        Intent choice = new Intent().putStringArrayListExtra("extra_images", new ArrayList<>(Collections.singletonList("file:///m.jpg")));
        // The preview returns RESULT_OK with m.jpg chosen, and the activity passes that on and
        // finishes.
        shadowOf(activity).receiveResult(preview, Activity.RESULT_OK, choice);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imageSearchFailureShowsTheRetryView() throws Exception {
        // An empty reply under the "/fail" prefix.
        serve("", "/fail");
        GridView grid = openImageSearch().findViewById(R.id.ic_chooser_container).findViewById(R.id.image_list);
        // The image grid is hidden once the search has failed.
        MediaTests.waitFor(() -> grid.getVisibility() == View.GONE);
    }

    private CommentGifLayout showGifPanel() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CommentGifLayout gif = new CommentGifLayout(activity);
        activity.setContentView(gif);
        // Marking the panel shown is what starts the suggestion request.
        gif.hasShown();
        return gif;
    }

    /** The GIF panel once it shows the one suggestion that the server answers. */
    private CommentGifLayout showOneGif() throws Exception {
        // A reply with exactly one image, so the gallery count reaching 1 means it arrived.
        serve("{\"data\":{\"keyword\":\"\",\"images\":[{\"thumb_image\":{\"url\":\"file:///t.gif\",\"width\":90,\"height\":90}}]}}", "");
        CommentGifLayout gif = showGifPanel();
        RecyclerView gallery = gif.getRecycleView();
        MediaTests.waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getItemCount() == 1);
        return gif;
    }

    @Test
    public void gifPanelShowsTheSuggestions() throws Exception {
        showOneGif();
        TestServer.Received request = server.take();
        // The first page is asked for at offset 0.
        assertTrue(request.uri, request.uri.startsWith("/ugc/publish/image/v1/suggest/?") && request.uri.contains("offset=0"));
    }

    @Test
    public void gifPagesAndTheFooterAreAnnouncedAsTheyComeAndGo() throws Exception {
        CommentGifLayout gif = showOneGif();
        RecyclerView.Adapter<?> gallery = gif.getRecycleView().getAdapter();
        // Starts from the current count, 1, then adds every announced insert and subtracts every
        // announced removal.
        int[] announced = {gallery.getItemCount()};
        gallery.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                announced[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                announced[0] -= itemCount;
            }
        });
        gif.showLoadRetry();
        // Equality after each call means every row the call added or removed was announced to
        // observers.
        assertEquals(gallery.getItemCount(), announced[0]);
        gif.onGifDataLoadedSuccess(Arrays.asList(new GifImageData(), new GifImageData()));
        assertEquals(gallery.getItemCount(), announced[0]);
        gif.hideLoadingMore();
        assertEquals(gallery.getItemCount(), announced[0]);
        // After the footer changes and the loaded page, the gallery ends with two items.
        assertEquals(2, announced[0]);
    }

    @Test
    public void gifFailureShowsTheError() throws Exception {
        // An empty reply under the "/fail" prefix, which the panel shows as its error text.
        serve("", "/fail");
        CommentGifLayout gif = showGifPanel();
        View error = gif.findViewById(R.id.gif_error_text);
        MediaTests.waitFor(() -> error.getVisibility() == View.VISIBLE);
    }
}
