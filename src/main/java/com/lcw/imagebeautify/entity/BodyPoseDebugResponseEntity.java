/*
 * Models a body keypoint response: an errno code, a person count, and one PersonInfoBean per
 * person. Each PersonInfoBean holds a BodyPartsBean with nine named PointBean keypoints, running
 * from the top of the head down to the shoulders. Every type is read-only, and each PointBean
 * gives x, y and a score.
 */
package com.lcw.imagebeautify.entity;

import java.util.List;

/**
 * 人体关键点识别返回数据
 */
public class BodyPoseDebugResponseEntity {
    private int errno;
    private DataBean data;

    public int getErrno() {
        return errno;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Stored apart from person_info and never checked against its size, so loops should go by
         * the list rather than this count.
         */
        private int person_num;
        private List<PersonInfoBean> person_info;

        public int getPerson_num() {
            return person_num;
        }

        public List<PersonInfoBean> getPerson_info() {
            return person_info;
        }

        public static class PersonInfoBean {
            private BodyPartsBean body_parts;

            public BodyPartsBean getBody_parts() {
                return body_parts;
            }

            public static class BodyPartsBean {
                /**
                 * All nine keypoints are declared in one statement. Each is an object reference,
                 * so a getter can return null when no point was bound to it.
                 */
                private PointBean top_head, left_eye, right_eye, nose, left_mouth_corner, right_mouth_corner, neck, left_shoulder, right_shoulder;

                public PointBean getTop_head() {
                    return top_head;
                }

                public PointBean getLeft_eye() {
                    return left_eye;
                }

                public PointBean getRight_eye() {
                    return right_eye;
                }

                public PointBean getNose() {
                    return nose;
                }

                public PointBean getLeft_mouth_corner() {
                    return left_mouth_corner;
                }

                public PointBean getRight_mouth_corner() {
                    return right_mouth_corner;
                }

                public PointBean getNeck() {
                    return neck;
                }

                public PointBean getLeft_shoulder() {
                    return left_shoulder;
                }

                public PointBean getRight_shoulder() {
                    return right_shoulder;
                }
            }

            //关键点坐标及置信度
            public static class PointBean {
                private double x, y, score;

                public double getX() {
                    return x;
                }

                public double getY() {
                    return y;
                }

                public double getScore() {
                    return score;
                }
            }
        }
    }
}
